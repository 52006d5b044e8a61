/*
 * Sends four device facts (manufacturer, brand, model and version) as plain strings with no
 * checks; any field left unset stays null.
 */
package com.fenratia.gkid.network.gkid;

public class FeatureReq {

    private String manufacturer;
    private String brand;
    private String model;
    /**
     * Free text, so it need not be numeric.
     */
    private String version;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
