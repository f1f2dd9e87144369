package com.openx.view.plugplay.networking.parameters;

import org.json.JSONException;

import java.util.Hashtable;

/** The query parameters a request carries. */
public class UserParameters {

    /** The parameter that carries the OpenRTB JSON. */
    public static final String OPENRTB = "openrtb";

    private final Hashtable<String, String> parameters = new Hashtable<String, String>();

    public void setBidderLiteOpenRTBParameters(AdCallParams adCallParams) throws JSONException {
        parameters.put(OPENRTB, adCallParams.toOpenRTB().toString());
    }

    /** Adds to (or replaces) the parameters already set. */
    public void setParameters(Hashtable<String, String> parameters) {
        this.parameters.putAll(parameters);
    }

    public Hashtable<String, String> getParameters() {
        return parameters;
    }
}
