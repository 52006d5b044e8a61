/*
 * Describes one purchasable plan: its prices, period, product and category ids, coupon permission
 * and status, with a plain getter and setter for each field. It implements Serializable, so an
 * instance can go through Java object serialization. With no serialVersionUID declared, the
 * runtime derives one from the class structure, so adding, removing or retyping a field makes
 * copies serialized earlier unreadable.
 */
package com.fenratia.gkid.network.gkid;

import java.io.Serializable;

public class QueryGroupBuyPlanRsp implements Serializable {

    private String origin;
    private String comment;
    /**
     * prompt and wechat_user_action_set_id are Object, so they may hold null or any type; check
     * before casting.
     */
    private Object prompt;
    private String category;
    private Object wechat_user_action_set_id;
    /**
     * price_off is a String while the other price fields are ints, so nothing here computes one
     * price from another.
     */
    private String price_off;
    /**
     * The int prices store whatever value is given, with no conversion or range check beyond the
     * int limit of 2147483647.
     */
    private int price;
    private int monthly_price_after_off;
    private String apple_product_id;
    /**
     * period and period_display are separate fields; setting one does not update the other.
     */
    private int period;
    private String period_display;
    private String updated_time;
    /**
     * Defaults to false when never set.
     */
    private boolean allow_use_coupon;
    private String course_type;
    /**
     * A String here, unlike the int status of the group-buy replies.
     */
    private String status;
    private String created_time;
    /**
     * Stored on its own; it is not computed from price or monthly_price_after_off.
     */
    private int lowest_price;
    /**
     * Defaults to 0 when never set.
     */
    private int id;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Object getPrompt() {
        return prompt;
    }

    public void setPrompt(Object prompt) {
        this.prompt = prompt;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Object getWechat_user_action_set_id() {
        return wechat_user_action_set_id;
    }

    public void setWechat_user_action_set_id(Object wechat_user_action_set_id) {
        this.wechat_user_action_set_id = wechat_user_action_set_id;
    }

    public String getPrice_off() {
        return price_off;
    }

    public void setPrice_off(String price_off) {
        this.price_off = price_off;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getApple_product_id() {
        return apple_product_id;
    }

    public void setApple_product_id(String apple_product_id) {
        this.apple_product_id = apple_product_id;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getPeriod_display() {
        return period_display;
    }

    public void setPeriod_display(String period_display) {
        this.period_display = period_display;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    public boolean isAllow_use_coupon() {
        return allow_use_coupon;
    }

    public void setAllow_use_coupon(boolean allow_use_coupon) {
        this.allow_use_coupon = allow_use_coupon;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public int getMonthly_price_after_off() {
        return monthly_price_after_off;
    }

    public void setMonthly_price_after_off(int monthly_price_after_off) {
        this.monthly_price_after_off = monthly_price_after_off;
    }

    public int getLowest_price() {
        return lowest_price;
    }

    public void setLowest_price(int lowest_price) {
        this.lowest_price = lowest_price;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
