/*
 * Collects the pairs of every parameter builder into one sorted map, URL-encodes each key and
 * value as UTF-8, and joins them with '&'. The result is the query of a URLComponents, together
 * with the host and the path builder's path.
 */
package com.openx.view.plugplay.networking.urlBuilder;

import com.openx.view.plugplay.networking.parameters.ParameterBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/** Builds a URL from a host, a path and the parameters of its builders (sorted by name). */
public class URLBuilder {

    static final String SCHEME = "http";

    private final PathBuilder pathBuilder;
    private final ArrayList<ParameterBuilder> parameterBuilders;

    public URLBuilder(PathBuilder pathBuilder, ArrayList<ParameterBuilder> parameterBuilders) {
        this.pathBuilder = pathBuilder;
        this.parameterBuilders = parameterBuilders;
    }

    /** baseURL is the host, with its port if any. */
    public URLComponents buildURL(String baseURL) {
        // A TreeMap sorts by key, so the query is the same whatever the builder order. A key set
        // twice keeps the value of the later builder.
        TreeMap<String, String> parameters = new TreeMap<String, String>();
        for (ParameterBuilder builder : parameterBuilders) {
            builder.appendParameters(parameters);
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            // A separator goes before every pair but the first, so ts=a and bo=NoFill give
            // bo=NoFill&ts=a.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(p.getKey())).append('=').append(encode(p.getValue()));
        }
        return new URLComponents(baseURL, pathBuilder.getPath(), query.toString());
    }

    static String encode(String value) {
        try {
            // A null value is sent as an empty string, so a null ts becomes ts=.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
