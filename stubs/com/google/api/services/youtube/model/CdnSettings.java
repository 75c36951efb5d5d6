/*
 * Stand-in for the YouTube Data API v3 client (live broadcasts and live streams). It keeps the
 * broadcasts and streams of this process in memory; every request needs a credential with a
 * signed-in account (see the Google sign-in stand-in), else it fails with a 401 IOException.
 */
package com.google.api.services.youtube.model;

public class CdnSettings {
    private String format;
    private String ingestionType;
    private IngestionInfo ingestionInfo;

    public String getFormat() {
        return format;
    }

    public CdnSettings setFormat(String format) {
        this.format = format;
        return this;
    }

    public String getIngestionType() {
        return ingestionType;
    }

    public CdnSettings setIngestionType(String ingestionType) {
        this.ingestionType = ingestionType;
        return this;
    }

    public IngestionInfo getIngestionInfo() {
        return ingestionInfo;
    }

    public CdnSettings setIngestionInfo(IngestionInfo ingestionInfo) {
        this.ingestionInfo = ingestionInfo;
        return this;
    }
}
