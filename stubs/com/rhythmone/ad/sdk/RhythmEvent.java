// Stand-in for the RhythmOne SDK's RhythmEvent (com.rhythmone.ad.sdk): the events of an ad.
package com.rhythmone.ad.sdk;

public enum RhythmEvent {
    AdLoaded, AdStopped, AdError, AdClickThru
}
