package com.openx.view.plugplay.networking.urlBuilder;

/** A built URL: base (host and port), path and encoded query. */
public class URLComponents {

    private final String base;
    private final String path;
    private final String query;

    public URLComponents(String base, String path, String query) {
        this.base = base;
        this.path = path;
        this.query = query;
    }

    /** http://base/path?query */
    public String fullURL() {
        return URLBuilder.SCHEME + "://" + base + path + (query.length() == 0 ? "" : "?" + query);
    }
}
