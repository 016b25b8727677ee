package com.solvara.diaoyu.network;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * The text fields and files of a multipart upload, in the order they were put.
 */
public class MultipartRequestParams {
    private LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, File file) {
        fileParams.put(key, file);
    }

    public LinkedHashMap<String, String> getUrlParams() {
        return urlParams;
    }

    public LinkedHashMap<String, File> getFileParams() {
        return fileParams;
    }
}
