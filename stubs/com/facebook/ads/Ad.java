// Stand-in for Facebook Audience Network 4.x's Ad (com.facebook.ads): any ad the listener hears about.
package com.facebook.ads;

public interface Ad {
}
