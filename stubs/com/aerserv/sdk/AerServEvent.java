// Stand-in for the AerServ SDK's AerServEvent (com.aerserv.sdk): the events of an ad.
package com.aerserv.sdk;

public enum AerServEvent {
    AD_CLICKED, PRELOAD_READY, AD_FAILED, AD_DISMISSED
}
