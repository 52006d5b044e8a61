/*
 * Holds a parsed moments response whose entries can be passed between Android components. The data
 * block pairs a total count with a list of VideoBean entries. VideoBean implements Parcelable:
 * writeToParcel writes its eight fields in a fixed order, and the Parcel constructor, called
 * through CREATOR, reads them back in that same order. The outer types expose only getters, while
 * VideoBean adds setters for a subset of its fields.
 */
package com.fenratia.gkid.network.moments;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenratia.gkid.network.mall.BaseRsp;

import java.util.List;

public class MomentsInfoRsp extends BaseRsp {

    private Moments data;

    public Moments getData() {
        return data;
    }

    /**
     * Read-only payload: with no setters, total_count and moment_list are set only by code that
     * writes the fields directly.
     */
    public static class Moments {

        private int total_count;
        private List<VideoBean> moment_list;


        public List<VideoBean> getMoment_list() {
            return moment_list;
        }

        public int getTotal_count() {
            return total_count;
        }
    }

    /**
     * One moment entry that can travel inside an Intent or Bundle. explain, image_url and
     * cover_url have getters but no setters, so only parsing or unparcelling fills them.
     */
    public static class VideoBean implements Parcelable {
        private String explain;
        private int id;
        private String image_url;
        private String cover_url;
        private boolean is_like;
        private int like_count;
        private String moments_url;
        private String word;

        public String getExplain() {
            return explain;
        }

        public int getId() {
            return id;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getCover_url() {
            return cover_url;
        }

        public boolean isIs_like() {
            return is_like;
        }

        public int getLike_count() {
            return like_count;
        }

        public String getMoments_url() {
            return moments_url;
        }

        public String getWord() {
            return word;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIs_like(boolean is_like) {
            this.is_like = is_like;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public void setMoments_url(String moments_url) {
            this.moments_url = moments_url;
        }

        public void setWord(String word) {
            this.word = word;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes like_count, word, id, moments_url, is_like, explain, image_url and cover_url. The Parcel constructor reads
            // them back in exactly this order, so any field that is added or moved must change in
            // both places.
            dest.writeInt(this.like_count);
            dest.writeString(this.word);
            dest.writeInt(this.id);
            dest.writeString(this.moments_url);
            // The boolean is stored as one byte, 1 for true and 0 for false, and the reader treats
            // any non-zero byte as true.
            dest.writeByte(this.is_like ? (byte) 1 : (byte) 0);
            dest.writeString(this.explain);
            dest.writeString(this.image_url);
            dest.writeString(this.cover_url);
        }

        /**
         * No-argument constructor, kept alongside the Parcel one so an entry can still be created
         * empty.
         */
        public VideoBean() {
        }

        /**
         * Reads must use the same types as the writes: int, String, int, String, byte, then three
         * Strings. A mismatch shifts every later read.
         */
        public VideoBean(Parcel in) {
            this.like_count = in.readInt();
            this.word = in.readString();
            this.id = in.readInt();
            this.moments_url = in.readString();
            this.is_like = in.readByte() != 0;
            this.explain = in.readString();
            this.image_url = in.readString();
            this.cover_url = in.readString();
        }

        /**
         * Factory the platform uses to rebuild entries from a Parcel: either one entry, or an
         * array of the given size with null slots.
         */
        public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
            @Override
            public VideoBean createFromParcel(Parcel source) {
                return new VideoBean(source);
            }

            @Override
            public VideoBean[] newArray(int size) {
                return new VideoBean[size];
            }
        };
    }
}
