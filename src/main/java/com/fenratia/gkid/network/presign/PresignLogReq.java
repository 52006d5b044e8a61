/*
 * Holds one contenttype and filename pair directly, unlike the other presign requests, which wrap
 * such pairs in an items list together with an http_method.
 */
package com.fenratia.gkid.network.presign;

public class PresignLogReq {

    private String contenttype;
    private String filename;

    public String getContenttype() {
        return contenttype;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
