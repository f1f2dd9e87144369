// Stand-in for the RhythmOne SDK's RhythmEventListener (com.rhythmone.ad.sdk): the one callback.
package com.rhythmone.ad.sdk;

import java.util.HashMap;

public interface RhythmEventListener {

    void onEvent(RhythmEvent event, HashMap<String, String> info);
}
