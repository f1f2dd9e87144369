// Stand-in for the MoPub SDK 4.7.1's Constants (com.mopub.common): here only the ad server's host.
package com.mopub.common;

public class Constants {

    /**
     * The MoPub ad server's host (host:port, reached over http), a setting. While it is null no ad
     * server is asked and MoPubInterstitial gives its local placeholder answer.
     */
    public static String HOST = null;
}
