/*
 * Holds the reply to creating a group buy: group-level fields with counters and a share link, plus
 * a list of per-seat SeatsBean entries. Every field is private and reached through a getter or
 * setter that reads or writes it directly, with no checks, conversion or copying. Unlike
 * GetGroupBuyRsp, it adds group_buy_share_url, and its seats type purchase_id as int and
 * owner_child_id as String rather than Object.
 */
package com.fenratia.gkid.network.gkid;

import java.util.List;

public class CreateGroupBuyRsp {

    /**
     * A long, unlike the other numeric fields here, so values beyond the int range fit.
     */
    private long processing_ts;
    /**
     * Times are kept as plain Strings and never parsed here, so whatever format is stored comes
     * back unchanged.
     */
    private String created_time;
    private String updated_time;
    private int id;
    /**
     * This status is an int, while overall_status and each seat's status are Strings, so compare
     * each one with a value of its own type.
     */
    private int status;
    private String purchase_type;
    private String group_buy_url;
    private String leading_child_id;
    /**
     * Typed as Object, so its runtime type is whatever was stored; check it with instanceof before
     * casting.
     */
    private Object pushed;
    private String overall_status;
    private String expire_at_sh;
    /**
     * num_total and num_real are separate ints that default to 0; nothing here ties num_real to
     * num_total or to the size of seats.
     */
    private int num_total;
    private int num_real;
    /**
     * Null until set; getSeats returns this same list object, so changes made through it alter
     * this response.
     */
    private List<SeatsBean> seats;
    /**
     * Has a getter but no setter, and no shown code assigns it, so it stays null unless it is
     * filled from outside the class.
     */
    private String group_buy_share_url;

    public int getStatus() {
        return status;
    }

    public String getGroup_buy_share_url() {
        return group_buy_share_url;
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

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getSeats.
     */
    public void setSeats(List<SeatsBean> seats) {
        this.seats = seats;
    }

    /**
     * One seat of the group buy: its ids, String status, owner, slot index, a done flag and two
     * timeout fields, each read and written as stored.
     */
    public static class SeatsBean {

        private int id;
        private int purchase_id;
        private String status;
        private String owner_child_id;
        private int slot_idx;
        /**
         * Both timeout fields are Object, so neither is guaranteed to be a String, whatever the
         * second name says; check the type before use.
         */
        private Object timeout_at_sh;
        private String updated_time;
        private int group_buy_id;
        /**
         * A primitive boolean, so an unset value reads as false, not as absent.
         */
        private boolean done;
        private Object timeout_at_sh_str;
        private String created_time;

        public int getPurchase_id() {
            return purchase_id;
        }

        public void setPurchase_id(int purchase_id) {
            this.purchase_id = purchase_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getOwner_child_id() {
            return owner_child_id;
        }

        public void setOwner_child_id(String owner_child_id) {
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
