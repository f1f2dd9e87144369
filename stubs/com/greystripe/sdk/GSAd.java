// Stand-in for the Greystripe (Conversant) SDK's GSAd (com.greystripe.sdk): any ad.
package com.greystripe.sdk;

public interface GSAd {

    String getId();
}
