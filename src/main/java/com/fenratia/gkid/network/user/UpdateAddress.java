/*
 * Request body that changes a saved address: the fields of Address plus an updated_time string,
 * all set through setters with no checks.
 */
package com.fenratia.gkid.network.user;

public class UpdateAddress {

    /**
     * id picks the address to change, and an id that is never set is 0.
     */
    private int id;
    private String name;
    private String phone;
    private String district;
    private String address;
    private int order;
    /**
     * updated_time is kept as a string and is never parsed or filled in here, so the caller must
     * supply it.
     */
    private String updated_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }
}
