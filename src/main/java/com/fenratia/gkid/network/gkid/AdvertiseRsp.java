/*
 * Describes one launch advertisement by an Android image URL and a time window given by effective
 * and expiration times, all kept as strings.
 */
package com.fenratia.gkid.network.gkid;

/**
 * One launch advertisement. The times are server datetimes (GkidUtils.parseDatetime).
 */
public class AdvertiseRsp {

    private String image_url_android;
    /**
     * Kept as unparsed text, so this class makes no check that it falls before expiration_time.
     */
    private String effective_time;
    private String expiration_time;

    public String getImage_url_android() {
        return image_url_android;
    }

    public void setImage_url_android(String image_url_android) {
        this.image_url_android = image_url_android;
    }

    public String getEffective_time() {
        return effective_time;
    }

    public void setEffective_time(String effective_time) {
        this.effective_time = effective_time;
    }

    public String getExpiration_time() {
        return expiration_time;
    }

    public void setExpiration_time(String expiration_time) {
        this.expiration_time = expiration_time;
    }
}
