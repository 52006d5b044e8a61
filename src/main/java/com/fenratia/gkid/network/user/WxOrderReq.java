/*
 * Request body for placing a course order: getWxOrder and getAlipayOrder both take it, so the same
 * object can be sent to either channel. It carries the level, course type, duration, price paid,
 * delivery name, phone and address, the coupons as a list of integers, and the alphabet-course and
 * group-buy choices.
 */
package com.fenratia.gkid.network.user;

import java.util.List;

public class WxOrderReq {
    private int level;
    /**
     * An int, so the amount carries no fractional part.
     */
    private int price_paid;
    private String course_type;
    /**
     * Same int type as the duration query sent by getCourseCoupons.
     */
    private int duration;
    /**
     * Delivery details are three separate strings here, unlike the Address object sent to
     * puchaseChangeDeliveryAddr.
     */
    private String delivery_address;
    private String delivery_name;
    private String delivery_phone;
    /**
     * This class accepts null or empty and does not check for duplicates.
     */
    private List<Integer> coupon_list;
    /**
     * Whether the free alphabet course offered with the level is taken (HomePurchaseActivity).
     */
    private boolean alphabet_course;
    /**
     * The group-buy plan (QueryGroupBuyPlanRsp id) when the course is bought as a group buy; null
     * leaves it out of the body.
     */
    private Integer group_buy_plan_id;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDelivery_phone() {
        return delivery_phone;
    }

    public void setDelivery_phone(String delivery_phone) {
        this.delivery_phone = delivery_phone;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPrice_paid() {
        return price_paid;
    }

    public void setPrice_paid(int price_paid) {
        this.price_paid = price_paid;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public String getDelivery_name() {
        return delivery_name;
    }

    public void setDelivery_name(String delivery_name) {
        this.delivery_name = delivery_name;
    }

    public List<Integer> getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(List<Integer> coupon_list) {
        this.coupon_list = coupon_list;
    }

    public boolean isAlphabet_course() {
        return alphabet_course;
    }

    public void setAlphabet_course(boolean alphabet_course) {
        this.alphabet_course = alphabet_course;
    }

    /**
     * A boxed Integer, so having no plan stays distinct from plan 0.
     */
    public Integer getGroup_buy_plan_id() {
        return group_buy_plan_id;
    }

    public void setGroup_buy_plan_id(Integer group_buy_plan_id) {
        this.group_buy_plan_id = group_buy_plan_id;
    }
}
