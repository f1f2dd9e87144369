package com.openx.view.plugplay.networking.urlBuilder;

/** The path part of a URL. */
public class PathBuilder {

    private final String path;

    public PathBuilder(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
