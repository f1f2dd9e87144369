// Stand-in for the AerServ SDK's AerServEventListener (com.aerserv.sdk): the one ad callback.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {

    void onAerServEvent(AerServEvent event, List<Object> args);
}
