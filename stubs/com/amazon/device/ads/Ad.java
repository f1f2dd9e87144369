// Stand-in for the Amazon Mobile Ads SDK's Ad (com.amazon.device.ads): any ad.
package com.amazon.device.ads;

public interface Ad {
}
