package com.openx.view.plugplay.networking.parameters;

import java.util.Hashtable;
import java.util.Map;

/** Adds a given set of parameters (none when null). */
public class BasicParameterBuilder extends ParameterBuilder {

    public Hashtable<String, String> parameters;

    @Override
    public void appendParameters(Map<String, String> parameters) {
        if (this.parameters != null) {
            parameters.putAll(this.parameters);
        }
    }
}
