// Stand-in for the Amazon Mobile Ads SDK's AdProperties (com.amazon.device.ads): what a loaded ad
// is; the app only receives it.
package com.amazon.device.ads;

public class AdProperties {
}
