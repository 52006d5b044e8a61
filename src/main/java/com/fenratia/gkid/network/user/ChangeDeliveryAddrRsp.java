/*
 * Holds the reply to a delivery-address change: a numeric status code, a message and a data block
 * describing the stored address record. Unlike the response types built on a shared base, it
 * declares code and msg itself. The data block carries the recipient name and phone, province,
 * city, district and street address. It also holds ids linking the record to a user, a child and a
 * purchase, a numeric change time, and text created and updated timestamps. Every member is a
 * plain getter or setter, so nothing is validated here.
 */
package com.fenratia.gkid.network.user;

public class ChangeDeliveryAddrRsp {

    /**
     * Status and message are kept exactly as received. Nothing here interprets the code, so
     * callers decide which values mean success.
     */
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The changed address record. Any field that is never set keeps the Java default of null or 0.
     */
    public static class DataBean {

        /**
         * change_time is a long while created_time and updated_time are strings, so the two kinds
         * of time cannot be compared without conversion.
         */
        private long change_time;
        private String child_id;
        private String created_time;
        private String delivery_address;
        private String delivery_city;
        private String delivery_district;
        private String delivery_name;
        private String delivery_phone;
        private String delivery_province;
        /**
         * id and purchase_id are ints while child_id and user_id are strings, so comparing them
         * with other ids needs matching types on both sides.
         */
        private int id;
        private int purchase_id;
        private String updated_time;
        private String user_id;

        public long getChange_time() {
            return change_time;
        }

        public void setChange_time(long change_time) {
            this.change_time = change_time;
        }

        public String getChild_id() {
            return child_id;
        }

        public void setChild_id(String child_id) {
            this.child_id = child_id;
        }

        public String getCreated_time() {
            return created_time;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public String getDelivery_address() {
            return delivery_address;
        }

        public void setDelivery_address(String delivery_address) {
            this.delivery_address = delivery_address;
        }

        public String getDelivery_city() {
            return delivery_city;
        }

        public void setDelivery_city(String delivery_city) {
            this.delivery_city = delivery_city;
        }

        public String getDelivery_district() {
            return delivery_district;
        }

        public void setDelivery_district(String delivery_district) {
            this.delivery_district = delivery_district;
        }

        public String getDelivery_name() {
            return delivery_name;
        }

        public void setDelivery_name(String delivery_name) {
            this.delivery_name = delivery_name;
        }

        public String getDelivery_phone() {
            return delivery_phone;
        }

        public void setDelivery_phone(String delivery_phone) {
            this.delivery_phone = delivery_phone;
        }

        public String getDelivery_province() {
            return delivery_province;
        }

        public void setDelivery_province(String delivery_province) {
            this.delivery_province = delivery_province;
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

        public String getUpdated_time() {
            return updated_time;
        }

        public void setUpdated_time(String updated_time) {
            this.updated_time = updated_time;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
