package com.fenratia.gkid.network.user;

/**
 * Reply of the Alipay result check: whether the order is paid, and the course order it created.
 */
public class AlipayNotifyRsp {

    private boolean is_paid;
    private String course_order_id;

    public boolean isIs_paid() {
        return is_paid;
    }

    public void setIs_paid(boolean is_paid) {
        this.is_paid = is_paid;
    }

    public String getCourse_order_id() {
        return course_order_id;
    }

    public void setCourse_order_id(String course_order_id) {
        this.course_order_id = course_order_id;
    }
}
