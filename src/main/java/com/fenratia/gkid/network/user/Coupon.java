/*
 * Describes one coupon: id, title, description, an amount, the course type it applies to, a used
 * value, the start and end of validity as strings, and three state flags. The class only stores
 * these values; nothing here computes a flag from the times or checks that the flags agree.
 */
package com.fenratia.gkid.network.user;

/**
 * amount is in cents.
 */
public class Coupon {

    private int id;
    private String title;
    private String description;
    /**
     * Since the amount is in cents, 1500 shows as 15.00 after dividing by 100; as an int it holds
     * at most 2,147,483,647 cents.
     */
    private int amount;
    private String course_type;
    /**
     * used is an int, not a boolean, and this class gives no meaning to its values.
     */
    private int used;
    private String valid_start_time;
    private String valid_end_time;
    private boolean expired;
    /**
     * expired, will_be_valid and available are independent flags, so more than one can be true at
     * the same time.
     */
    private boolean will_be_valid;
    private boolean available;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public String getValid_start_time() {
        return valid_start_time;
    }

    public void setValid_start_time(String valid_start_time) {
        this.valid_start_time = valid_start_time;
    }

    public String getValid_end_time() {
        return valid_end_time;
    }

    public void setValid_end_time(String valid_end_time) {
        this.valid_end_time = valid_end_time;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isWill_be_valid() {
        return will_be_valid;
    }

    public void setWill_be_valid(boolean will_be_valid) {
        this.will_be_valid = will_be_valid;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
