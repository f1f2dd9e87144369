// Stand-in for the MoPub SDK 4.7.1 fork's MraidInterstitialHelper (com.mopub.mraid): an MRAID
// interstitial; the stand-in shows it like HTML (no MRAID bridge).
package com.mopub.mraid;

import com.mopub.mobileads.HtmlInterstitialHelper;

public class MraidInterstitialHelper extends HtmlInterstitialHelper {
}
