/*
 * Lists banners, each with an image, a link URL and a title; there are only getters and setters.
 */
package com.fenratia.gkid.network.gkid;

import java.util.List;

public class BannerRsp {

    /**
     * Null until set; the list is stored by reference, so banner order stays as given.
     */
    private List<Banner> banners;

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    /**
     * No field is required here; any of img, url or title may be null.
     */
    public static class Banner {

        private String img;
        private String url;
        private String title;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
