/*
 * Holds a list of orders on top of BaseRsp's code and msg. Each order has an id, created and
 * status strings, an int totalPrice and a list of items with a name, an image string and a
 * quantity. getOrders is a shortcut that reads data.orders without the caller first checking data
 * for null.
 */
package com.fenratia.gkid.network.mall;

import java.util.List;

public class MallOrderRsp extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The orders of data, or null when the reply carries no data.
     */
    public List<DataBean.MallOrder> getOrders() {
        // The result is also null when data exists but its orders were never set, so a null return
        // does not show which of the two cases happened. An empty list is returned as is.
        return data == null ? null : data.getOrders();
    }

    public static class DataBean {

        private List<MallOrder> orders;

        public List<MallOrder> getOrders() {
            return orders;
        }

        public void setOrders(List<MallOrder> orders) {
            this.orders = orders;
        }

        public static class MallOrder {

            private String orderId;
            private String created;
            /**
             * status is free text; no constant or enum here limits its values.
             */
            private String status;
            /**
             * totalPrice is an int that is not computed here from the items. It does not change
             * when the items or their quantities change.
             */
            private int totalPrice;
            private List<ItemsBean> items;

            public String getOrderId() {
                return orderId;
            }

            public void setOrderId(String orderId) {
                this.orderId = orderId;
            }

            public String getCreated() {
                return created;
            }

            public void setCreated(String created) {
                this.created = created;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public int getTotalPrice() {
                return totalPrice;
            }

            public void setTotalPrice(int totalPrice) {
                this.totalPrice = totalPrice;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            public void setItems(List<ItemsBean> items) {
                this.items = items;
            }

            public static class ItemsBean {

                private String itemName;
                private String skuImage;
                /**
                 * quantity reads 0 until set, like every int field in these classes.
                 */
                private int quantity;

                public String getItemName() {
                    return itemName;
                }

                public void setItemName(String itemName) {
                    this.itemName = itemName;
                }

                public String getSkuImage() {
                    return skuImage;
                }

                public void setSkuImage(String skuImage) {
                    this.skuImage = skuImage;
                }

                public int getQuantity() {
                    return quantity;
                }

                public void setQuantity(int quantity) {
                    this.quantity = quantity;
                }
            }
        }
    }
}
