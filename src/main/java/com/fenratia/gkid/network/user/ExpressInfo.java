/*
 * Holds one shipment record from the server: sender and recipient names, phones and addresses,
 * goods, order and purchase ids, courier details, the signed-for flag and the tracking steps.
 * Fields keep the server's snake_case names. Eight fields are typed Object so any parsed value,
 * including null, can be stored, and callers must check the runtime type before using one.
 * express_company, express_phone, checked and shipment_detail have getters but no setters.
 */
package com.fenratia.gkid.network.user;

import java.util.List;

public class ExpressInfo {

    /**
     * id is an int, while goods_id and logistics_order are Strings; each is a separate value.
     */
    private int id;
    private String delivery_addr;
    private String sender_addr;
    /**
     * Times come in two forms here: created_time and updated_time are Strings, and
     * logistics_order_create_time is a long.
     */
    private String created_time;
    private String tracking_number;
    /**
     * delivery_company, duration, level, child_id, shop_name, order_origin, sender_landline and
     * course_type are all Object. Their getters return whatever was stored, which may be null, a
     * string or a number.
     */
    private Object delivery_company;
    private Object duration;
    private Object level;
    private Object child_id;
    private String goods_name;
    private String updated_time;
    private String goods_display;
    private String goods_id;
    private Object shop_name;
    private Object order_origin;
    /**
     * state is a plain int that stays 0 when unset, and shipment_status is a String. The class
     * does not relate either of them to checked.
     */
    private int state;
    private String shipment_status;
    private String logistics_order;
    private int purchase_id;
    private long logistics_order_create_time;
    private String sender_name;
    private String sender_phone;
    private Object sender_landline;
    private String delivery_name;
    private String delivery_phone;
    private Object course_type;
    /**
     * This is a String with a getter only, kept apart from the Object-typed delivery_company.
     */
    private String express_company;
    private String express_phone;
    /**
     * Whether the parcel has been signed for.
     */
    private boolean checked;
    /**
     * The tracking steps, newest first.
     */
    private List<ShipmentDetailBean> shipment_detail;

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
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

    public String getSender_addr() {
        return sender_addr;
    }

    public void setSender_addr(String sender_addr) {
        this.sender_addr = sender_addr;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getLogistics_order() {
        return logistics_order;
    }

    public void setLogistics_order(String logistics_order) {
        this.logistics_order = logistics_order;
    }

    public Object getDuration() {
        return duration;
    }

    public void setDuration(Object duration) {
        this.duration = duration;
    }

    public Object getChild_id() {
        return child_id;
    }

    public void setChild_id(Object child_id) {
        this.child_id = child_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPurchase_id() {
        return purchase_id;
    }

    public void setPurchase_id(int purchase_id) {
        this.purchase_id = purchase_id;
    }

    /**
     * Returned exactly as stored; the class applies no unit or time-zone conversion.
     */
    public long getLogistics_order_create_time() {
        return logistics_order_create_time;
    }

    public void setLogistics_order_create_time(long logistics_order_create_time) {
        this.logistics_order_create_time = logistics_order_create_time;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public Object getShop_name() {
        return shop_name;
    }

    public void setShop_name(Object shop_name) {
        this.shop_name = shop_name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Object getSender_landline() {
        return sender_landline;
    }

    public void setSender_landline(Object sender_landline) {
        this.sender_landline = sender_landline;
    }

    public Object getOrder_origin() {
        return order_origin;
    }

    public void setOrder_origin(Object order_origin) {
        this.order_origin = order_origin;
    }

    public String getSender_phone() {
        return sender_phone;
    }

    public void setSender_phone(String sender_phone) {
        this.sender_phone = sender_phone;
    }

    public String getDelivery_phone() {
        return delivery_phone;
    }

    public void setDelivery_phone(String delivery_phone) {
        this.delivery_phone = delivery_phone;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getShipment_status() {
        return shipment_status;
    }

    public void setShipment_status(String shipment_status) {
        this.shipment_status = shipment_status;
    }

    public String getGoods_display() {
        return goods_display;
    }

    public void setGoods_display(String goods_display) {
        this.goods_display = goods_display;
    }

    public Object getLevel() {
        return level;
    }

    public void setLevel(Object level) {
        this.level = level;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    public Object getCourse_type() {
        return course_type;
    }

    public void setCourse_type(Object course_type) {
        this.course_type = course_type;
    }

    public String getTracking_number() {
        return tracking_number;
    }

    public void setTracking_number(String tracking_number) {
        this.tracking_number = tracking_number;
    }

    public Object getDelivery_company() {
        return delivery_company;
    }

    public void setDelivery_company(Object delivery_company) {
        this.delivery_company = delivery_company;
    }

    public String getExpress_company() {
        return express_company;
    }

    public String getExpress_phone() {
        return express_phone;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns the stored list itself, so callers share and can change it. It is null when no steps
     * were set.
     */
    public List<ShipmentDetailBean> getShipment_detail() {
        return shipment_detail;
    }

    /**
     * One tracking step, with ftime and context stored as Strings and given getters only.
     */
    public static class ShipmentDetailBean {

        private String ftime;
        private String context;

        public String getFtime() {
            return ftime;
        }

        public String getContext() {
            return context;
        }
    }
}
