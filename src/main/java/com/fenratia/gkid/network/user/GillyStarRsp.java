/*
 * Holds a star-balance reply: the current and accumulated star counts, whether stars can be earned
 * from attending class and from reading books, and how many of each remain for the day. The counts
 * arrive as strings, so callers must parse them before doing arithmetic.
 */
package com.fenratia.gkid.network.user;

public class GillyStarRsp {

    private String star_num;
    private String star_num_accumulate;
    private boolean attend_class_star_enabled;
    private boolean read_book_star_enabled;
    private String day_remain_star_attend_class;
    private String day_remain_star_read_book;
    /**
     * Replaced by the two per-activity remaining counts, and it has no accessor.
     */
    @Deprecated
    private String day_remain_star; // 已过期

    public String getStar_num() {
        return star_num;
    }

    public String getStar_num_accumulate() {
        return star_num_accumulate;
    }

    public boolean isAttend_class_star_enabled() {
        return attend_class_star_enabled;
    }

    public boolean isRead_book_star_enabled() {
        return read_book_star_enabled;
    }

    public String getDay_remain_star_attend_class() {
        return day_remain_star_attend_class;
    }

    public String getDay_remain_star_read_book() {
        return day_remain_star_read_book;
    }

    public void setDay_remain_star_read_book(String day_remain_star_read_book) {
        this.day_remain_star_read_book = day_remain_star_read_book;
    }

    public void setAttend_class_star_enabled(boolean attend_class_star_enabled) {
        this.attend_class_star_enabled = attend_class_star_enabled;
    }

    public void setRead_book_star_enabled(boolean read_book_star_enabled) {
        this.read_book_star_enabled = read_book_star_enabled;
    }
}
