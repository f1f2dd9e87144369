package com.openx.view.plugplay.networking.parameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The publisher's OpenRTB values for a bid request. */
public class AdCallParams {

    private int interstitial;
    private int[] apis;

    /** OpenRTB imp.instl: 1 for an interstitial. */
    public void setInterstialKey(int interstitial) {
        this.interstitial = interstitial;
    }

    /** OpenRTB imp.api: the supported API frameworks (3 = MRAID 1, 5 = MRAID 2). */
    public void setSupportedMraidVersion(int[] apis) {
        this.apis = apis;
    }

    /** {"imp":[{"instl":..,"api":[..]}]} */
    JSONObject toOpenRTB() throws JSONException {
        JSONObject imp = new JSONObject();
        imp.put("instl", interstitial);
        if (apis != null) {
            JSONArray api = new JSONArray();
            for (int a : apis) {
                api.put(a);
            }
            imp.put("api", api);
        }
        return new JSONObject().put("imp", new JSONArray().put(imp));
    }
}
