/*
 * Adds one data object, holding an order request id and an int payedPrice, to the code and msg of
 * BaseRsp. isSuccess reports on the code alone, while getData returns null whenever no data was
 * set.
 */
package com.fenratia.gkid.network.mall;

public class CalculatePriceRsp extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String orderRequestId;
        private int payedPrice;

        public String getOrderRequestId() {
            return orderRequestId;
        }

        public void setOrderRequestId(String orderRequestId) {
            this.orderRequestId = orderRequestId;
        }

        public int getPayedPrice() {
            return payedPrice;
        }

        public void setPayedPrice(int payedPrice) {
            this.payedPrice = payedPrice;
        }
    }
}
