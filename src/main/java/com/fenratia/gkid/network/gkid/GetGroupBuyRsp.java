/*
 * Holds the reply when a group buy is fetched, with the same group-level fields as the create
 * reply but no share URL, plus a list of SeatsBean seats. Accessors read and write each field
 * directly with no checks or copying. Its seats type purchase_id and owner_child_id as Object and
 * add avatar_url, so code that handles both replies cannot reuse one seat type.
 */
package com.fenratia.gkid.network.gkid;

import java.util.List;

public class GetGroupBuyRsp {

    /**
     * A long, so timestamps beyond the int range fit, unlike the int fields below.
     */
    private long processing_ts;
    private String created_time;
    private String updated_time;
    private int id;
    /**
     * An int, while overall_status is a String; the two are stored independently and never derived
     * from each other.
     */
    private int status;
    private String purchase_type;
    private String group_buy_url;
    private String leading_child_id;
    /**
     * Object, so its runtime type depends on what was stored; test it before casting.
     */
    private Object pushed;
    private String overall_status;
    private String expire_at_sh;
    /**
     * Both counters default to 0 when never set and are not checked against each other or against
     * the seat count.
     */
    private int num_total;
    private int num_real;
    /**
     * Null until set; getSeats returns the stored list itself, not a copy.
     */
    private List<SeatsBean> seats;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPurchase_type() {
        return purchase_type;
    }

    public void setPurchase_type(String purchase_type) {
        this.purchase_type = purchase_type;
    }

    public String getGroup_buy_url() {
        return group_buy_url;
    }

    public void setGroup_buy_url(String group_buy_url) {
        this.group_buy_url = group_buy_url;
    }

    public String getLeading_child_id() {
        return leading_child_id;
    }

    public void setLeading_child_id(String leading_child_id) {
        this.leading_child_id = leading_child_id;
    }

    public Object getPushed() {
        return pushed;
    }

    public void setPushed(Object pushed) {
        this.pushed = pushed;
    }

    public String getOverall_status() {
        return overall_status;
    }

    public void setOverall_status(String overall_status) {
        this.overall_status = overall_status;
    }

    public String getExpire_at_sh() {
        return expire_at_sh;
    }

    public void setExpire_at_sh(String expire_at_sh) {
        this.expire_at_sh = expire_at_sh;
    }

    public long getProcessing_ts() {
        return processing_ts;
    }

    public void setProcessing_ts(long processing_ts) {
        this.processing_ts = processing_ts;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum_total() {
        return num_total;
    }

    public void setNum_total(int num_total) {
        this.num_total = num_total;
    }

    public int getNum_real() {
        return num_real;
    }

    public void setNum_real(int num_real) {
        this.num_real = num_real;
    }

    public List<SeatsBean> getSeats() {
        return seats;
    }

    public void setSeats(List<SeatsBean> seats) {
        this.seats = seats;
    }

    /**
     * One seat in a fetched group buy; the timeout fields and the done flag behave as in the
     * create reply's seats.
     */
    public static class SeatsBean {

        private int id;
        /**
         * Object here but int in CreateGroupBuyRsp.SeatsBean, so it can hold null and needs a type
         * check before numeric use.
         */
        private Object purchase_id;
        private String status;
        /**
         * Object rather than String, so an unowned seat can leave it null and callers must check
         * its type before treating it as text.
         */
        private Object owner_child_id;
        private int slot_idx;
        private Object timeout_at_sh;
        private String updated_time;
        private int group_buy_id;
        /**
         * Only this seat type carries an avatar URL; it stays null when it is not set.
         */
        private String avatar_url;

        public Object getPurchase_id() {
            return purchase_id;
        }

        public void setPurchase_id(Object purchase_id) {
            this.purchase_id = purchase_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Object getOwner_child_id() {
            return owner_child_id;
        }

        public void setOwner_child_id(Object owner_child_id) {
            this.owner_child_id = owner_child_id;
        }

        public int getSlot_idx() {
            return slot_idx;
        }

        public void setSlot_idx(int slot_idx) {
            this.slot_idx = slot_idx;
        }

        public Object getTimeout_at_sh() {
            return timeout_at_sh;
        }

        public void setTimeout_at_sh(Object timeout_at_sh) {
            this.timeout_at_sh = timeout_at_sh;
        }

        public String getUpdated_time() {
            return updated_time;
        }

        public void setUpdated_time(String updated_time) {
            this.updated_time = updated_time;
        }

        public int getGroup_buy_id() {
            return group_buy_id;
        }

        public void setGroup_buy_id(int group_buy_id) {
            this.group_buy_id = group_buy_id;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        /**
         * These fields are declared after the methods but still belong to SeatsBean; declaration
         * order has no effect on the accessors.
         */
        private boolean done;
        private Object timeout_at_sh_str;
        private String created_time;

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public Object getTimeout_at_sh_str() {
            return timeout_at_sh_str;
        }

        public void setTimeout_at_sh_str(Object timeout_at_sh_str) {
            this.timeout_at_sh_str = timeout_at_sh_str;
        }

        public String getCreated_time() {
            return created_time;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
