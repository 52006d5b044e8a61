/*
 * Holds one order's data as plain fields: ids, prices, payment flags, delivery details, time
 * values and display text. The first twenty-seven fields, through shipment_status, have both a
 * getter and a setter; the five declared after it have getters only. No method computes anything,
 * so every getter returns exactly what was stored. The class is Serializable, so any value put
 * into its six Object fields must also be serializable for the whole object to serialize.
 */
package com.fenratia.gkid.network.user;

import java.io.Serializable;

public class Order implements Serializable {

  /**
   * The Object type here and on client_paid_time, wechat_click_id, wechat_reported and invitation
   * keeps whatever value shape was stored. Callers must check its runtime type before casting, and
   * null is possible when the data leaves it out.
   */
  private Object origin;
  private Object refund;
  private String delivery_addr;
  private String delivery_name;
  private int package_id;
  private String created_time;
  private String child_id;
  /**
   * Order ids are ints, unlike the String ids used by the lesson and schedule classes in this
   * package, so an order id needs conversion before it can go where those classes expect a String.
   */
  private int id;
  private String pay_type;
  private String course_type;
  private Object client_paid_time;
  private Object wechat_click_id;
  private int duration_in_week;
  private String delivery_phone;
  private int price_labeled;
  /**
   * start_time and expire_time are longs, so values beyond the int range fit. Nothing here
   * converts their unit or checks that expire_time comes after start_time.
   */
  private long start_time;
  private Object wechat_reported;
  private boolean is_notified;
  private long expire_time;
  private int price_paid;
  private int level;
  private String class_id;
  /**
   * Kept separate from price_paid, and nothing here ties the flag to the amount, so a paid order
   * with price_paid 0 can be represented.
   */
  private boolean is_paid;
  private int shipment_code;
  private String updated_time;
  private Object invitation;

  /**
   * Kept apart from the int shipment_code. This class never derives one from the other.
   */
  private String shipment_status;
  /**
   * Set only for an order bought as a group buy.
   */
  private String group_buy_id;
  /**
   * course_type_description and its _sup pair are separate strings. Nothing joins them or derives
   * them from course_type.
   */
  private String course_type_description;
  private String course_type_description_sup;
  private String goods_display;
  /**
   * A primitive, so it reads false when the data leaves it out.
   */
  private boolean show_delivery;

  public Object getOrigin() {
    return origin;
  }

  public void setOrigin(Object origin) {
    this.origin = origin;
  }

  public Object getRefund() {
    return refund;
  }

  public void setRefund(Object refund) {
    this.refund = refund;
  }

  public String getDelivery_addr() {
    return delivery_addr;
  }

  public void setDelivery_addr(String delivery_addr) {
    this.delivery_addr = delivery_addr;
  }

  public String getDelivery_name() {
    return delivery_name;
  }

  public void setDelivery_name(String delivery_name) {
    this.delivery_name = delivery_name;
  }

  public int getPackage_id() {
    return package_id;
  }

  public void setPackage_id(int package_id) {
    this.package_id = package_id;
  }

  public String getCreated_time() {
    return created_time;
  }

  public void setCreated_time(String created_time) {
    this.created_time = created_time;
  }

  public String getChild_id() {
    return child_id;
  }

  public void setChild_id(String child_id) {
    this.child_id = child_id;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getPay_type() {
    return pay_type;
  }

  public void setPay_type(String pay_type) {
    this.pay_type = pay_type;
  }

  public String getCourse_type() {
    return course_type;
  }

  public void setCourse_type(String course_type) {
    this.course_type = course_type;
  }

  public Object getClient_paid_time() {
    return client_paid_time;
  }

  public void setClient_paid_time(Object client_paid_time) {
    this.client_paid_time = client_paid_time;
  }

  public Object getWechat_click_id() {
    return wechat_click_id;
  }

  public void setWechat_click_id(Object wechat_click_id) {
    this.wechat_click_id = wechat_click_id;
  }

  public int getDuration_in_week() {
    return duration_in_week;
  }

  public void setDuration_in_week(int duration_in_week) {
    this.duration_in_week = duration_in_week;
  }

  public String getDelivery_phone() {
    return delivery_phone;
  }

  public void setDelivery_phone(String delivery_phone) {
    this.delivery_phone = delivery_phone;
  }

  public int getPrice_labeled() {
    return price_labeled;
  }

  public void setPrice_labeled(int price_labeled) {
    this.price_labeled = price_labeled;
  }

  public long getStart_time() {
    return start_time;
  }

  public void setStart_time(long start_time) {
    this.start_time = start_time;
  }

  public Object getWechat_reported() {
    return wechat_reported;
  }

  public void setWechat_reported(Object wechat_reported) {
    this.wechat_reported = wechat_reported;
  }

  public boolean isIs_notified() {
    return is_notified;
  }

  public void setIs_notified(boolean is_notified) {
    this.is_notified = is_notified;
  }

  public long getExpire_time() {
    return expire_time;
  }

  public void setExpire_time(long expire_time) {
    this.expire_time = expire_time;
  }

  public int getPrice_paid() {
    return price_paid;
  }

  public void setPrice_paid(int price_paid) {
    this.price_paid = price_paid;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public String getClass_id() {
    return class_id;
  }

  public void setClass_id(String class_id) {
    this.class_id = class_id;
  }

  public boolean isIs_paid() {
    return is_paid;
  }

  public void setIs_paid(boolean is_paid) {
    this.is_paid = is_paid;
  }

  public int getShipment_code() {
    return shipment_code;
  }

  public void setShipment_code(int shipment_code) {
    this.shipment_code = shipment_code;
  }

  public String getUpdated_time() {
    return updated_time;
  }

  public void setUpdated_time(String updated_time) {
    this.updated_time = updated_time;
  }

  public Object getInvitation() {
    return invitation;
  }

  public void setInvitation(Object invitation) {
    this.invitation = invitation;
  }

  public String getShipment_status() {
    return shipment_status;
  }

  public void setShipment_status(String shipment_status) {
    this.shipment_status = shipment_status;
  }

  public String getGroup_buy_id() {
    return group_buy_id;
  }

  public String getCourse_type_description() {
    return course_type_description;
  }

  public String getCourse_type_description_sup() {
    return course_type_description_sup;
  }

  public String getGoods_display() {
    return goods_display;
  }

  public boolean isShow_delivery() {
    return show_delivery;
  }
}
