/*
 * Holds one saved address: the four strings and the order of AddAddress, plus an int id.
 * UpdateAddress has these same fields plus updated_time.
 */
package com.fenratia.gkid.network.user;

/**
 * order 0 marks the default address.
 */
public class Address {

    /**
     * id is the only field AddAddress lacks; an Address built without setting it keeps id 0.
     */
    private int id;
    private String name;
    private String phone;
    private String district;
    private String address;
    private int order;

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
}
