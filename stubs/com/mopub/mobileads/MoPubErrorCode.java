// Stand-in for the MoPub SDK 4.7.1's MoPubErrorCode (com.mopub.mobileads): why a load or a show
// failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, VIDEO_PLAYBACK_ERROR
}
