/*
 * Holds a parsed moments-list response: the inherited base fields, plus a data block with a total
 * count and a list of moment entries. Each entry carries an id, text, media links and the viewer's
 * like state. Only getters and setters exist, so all parsing and checks happen in whatever code
 * fills these objects. A missing data block or list stays null.
 */
package com.fenratia.gkid.network.moments;

import com.fenratia.gkid.network.mall.BaseRsp;

import java.util.List;

public class MomentsAllRsp extends BaseRsp{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Payload of the response. total_count is stored as given and is not computed from
     * moment_list.size(), so the two values can disagree.
     */
    public static class DataBean {
        private int total_count;
        private List<MomentListBean> moment_list;

        public int getTotal_count() {
            return total_count;
        }

        public void setTotal_count(int total_count) {
            this.total_count = total_count;
        }

        public List<MomentListBean> getMoment_list() {
            return moment_list;
        }

        public void setMoment_list(List<MomentListBean> moment_list) {
            this.moment_list = moment_list;
        }

        /**
         * A single moment entry. is_like and like_count are independent fields, so code that
         * toggles a like must update both itself.
         */
        public static class MomentListBean {

            private String explain;
            private int id;
            private boolean is_like;
            private int like_count;
            private String moments_url;
            private String word;
            private String image_url;

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public String getExplain() {
                return explain;
            }

            public void setExplain(String explain) {
                this.explain = explain;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public boolean isIs_like() {
                return is_like;
            }

            public void setIs_like(boolean is_like) {
                this.is_like = is_like;
            }

            public int getLike_count() {
                return like_count;
            }

            public void setLike_count(int like_count) {
                this.like_count = like_count;
            }

            public String getMoments_url() {
                return moments_url;
            }

            public void setMoments_url(String moments_url) {
                this.moments_url = moments_url;
            }

            public String getWord() {
                return word;
            }

            public void setWord(String word) {
                this.word = word;
            }
        }
    }
}
