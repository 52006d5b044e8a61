/*
 * Gson fills either key, url or "url:". getUrl prefers a non-empty url and falls back to the
 * other.
 */
package com.fenratia.gkid.network.user;

import com.google.gson.annotations.SerializedName;

public class LessonUrl {

  @SerializedName("url")
  private String url;

  @SerializedName("url:")
  private String url_old;

  public String getUrl() {
    if (url != null && url.length() != 0) {
      return url;
    }
    return url_old;
  }
}
