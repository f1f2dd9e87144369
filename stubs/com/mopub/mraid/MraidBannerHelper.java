// Stand-in for the MoPub SDK 4.7.1 fork's MraidBannerHelper (com.mopub.mraid): an MRAID banner; the
// stand-in shows it like HTML (no MRAID bridge).
package com.mopub.mraid;

import com.mopub.mobileads.HtmlBanner;

public class MraidBannerHelper extends HtmlBanner {
}
