/*
 * Holds shipment data three levels deep: the outer object wraps a DataBean, which holds one
 * delivery recipient and a list of shipments. Readers must go through getData() before reaching
 * either part. Any level can be null when it is absent, so each one needs a check, and all values
 * are strings used as given.
 */
package com.fenratia.gkid.network.user;

import java.util.List;

public class ShipmentsInfoRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * One recipient covers every shipment in the list, and its address is a single string,
         * unlike Address, which keeps district and address apart.
         */
        private DeliveryInfoBean delivery_info;
        /**
         * A list that is never set is null rather than empty, so check it for null before looping
         * over it.
         */
        private List<ShipmentsBean> shipments;

        public DeliveryInfoBean getDelivery_info() {
            return delivery_info;
        }

        public void setDelivery_info(DeliveryInfoBean delivery_info) {
            this.delivery_info = delivery_info;
        }

        public List<ShipmentsBean> getShipments() {
            return shipments;
        }

        public void setShipments(List<ShipmentsBean> shipments) {
            this.shipments = shipments;
        }

        public static class DeliveryInfoBean {

            private String name;
            private String phone;
            private String address;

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

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }
        }

        public static class ShipmentsBean {

            private String goods_display;
            private String product_cover_url;
            /**
             * shipment_status is a free String, and this class defines no set of values for it, so
             * any comparison must match the exact text.
             */
            private String shipment_status;

            public String getGoods_display() {
                return goods_display;
            }

            public void setGoods_display(String goods_display) {
                this.goods_display = goods_display;
            }

            public String getProduct_cover_url() {
                return product_cover_url;
            }

            public void setProduct_cover_url(String product_cover_url) {
                this.product_cover_url = product_cover_url;
            }

            public String getShipment_status() {
                return shipment_status;
            }

            public void setShipment_status(String shipment_status) {
                this.shipment_status = shipment_status;
            }
        }
    }
}
