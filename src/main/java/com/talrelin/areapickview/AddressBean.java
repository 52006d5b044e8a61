package com.talrelin.areapickview;

/**
 * One place of the picker: a province, a city or an area. label comes from the region data;
 * status is not part of the data and marks the place chosen on its level (drawn green).
 */
public class AddressBean {

    private String label;

    private transient boolean status;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
