package com.brareno.core.internal.request.dto;

import com.brareno.core.internal.util.Cache;

import java.io.File;

/**
 * getFileName is derived from uri on every call, so replacing tempFile through setTempFile never
 * changes the cache file name.
 */
public class UrlFile {
    private File tempFile;
    private String uri;

    /**
     * UrlFile constructor
     *
     * @param tempFile original file
     * @param uri      url of file
     */
    public UrlFile(File tempFile, String uri) {
        this.tempFile = tempFile;
        this.uri = uri;
    }

    /**
     * url of file
     *
     * @return url
     */
    public String getUri() {
        return uri;
    }

    /**
     * cach file name
     *
     * @return fileName that will be used as cach file
     */
    public String getFileName() {
        return Cache.getCacheFileName(uri);
    }

    public void setTempFile(File file) {
        this.tempFile = file;
    }

    /**
     * original file before move to cache dir
     *
     * @return original file
     */
    public File getTempFile() {
        return tempFile;
    }
}
