package com.openx.view.plugplay.networking.parameters;

import java.util.Map;

/** Adds its query parameters to a URL being built. */
public abstract class ParameterBuilder {

    public abstract void appendParameters(Map<String, String> parameters);
}
