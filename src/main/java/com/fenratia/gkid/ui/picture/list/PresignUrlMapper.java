package com.fenratia.gkid.ui.picture.list;

import com.google.gson.JsonParser;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * Reads the presigned URL of one file from a presign answer: a JSON array whose first object maps
 * the file name to its URL. A missing key or an unparsable body throws, and the error consumer
 * gets it.
 */
public class PresignUrlMapper implements Function<ResponseBody, String> {
    private final String key;

    public PresignUrlMapper(String key) {
        this.key = key;
    }

    @Override
    public String apply(ResponseBody responseBody) throws Exception {
        return new JsonParser().parse(responseBody.string())
                .getAsJsonArray().get(0)
                .getAsJsonObject()
                .get(key)
                .getAsString();
    }
}
