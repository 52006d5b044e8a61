/*
 * Holds one delivery record on top of BaseRsp's code and msg. It has created, delivery, express
 * and receiver fields as Strings, a checked flag, and a list of detail steps, each pairing an
 * ftime string with a context string. No field is parsed or validated, so every time stays text in
 * whatever format the data holds and a missing value stays null. getData returns null when no data
 * was set, whatever isSuccess reports.
 */
package com.fenratia.gkid.network.mall;

import java.util.List;

public class MallDeliveryInfoRsp extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * created and deliveryTime are Strings, so ordering them needs parsing first. Comparing
         * the raw text orders correctly only when both use the same fixed-width format.
         */
        private String created;
        private String deliveryTime;
        private String expressCompany;
        private String expressNo;
        private String expressPhone;
        private String receiverName;
        private String receiverPhone;
        private String receiverAddress;
        /**
         * checked reads false until set; it is the only field here that is not a String or a list.
         */
        private boolean checked;
        /**
         * detail is null until set. Its entries keep whatever order the list was given in, and
         * nothing here sorts them by ftime.
         */
        private List<DetailBean> detail;

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getDeliveryTime() {
            return deliveryTime;
        }

        public void setDeliveryTime(String deliveryTime) {
            this.deliveryTime = deliveryTime;
        }

        public String getExpressCompany() {
            return expressCompany;
        }

        public void setExpressCompany(String expressCompany) {
            this.expressCompany = expressCompany;
        }

        public String getExpressNo() {
            return expressNo;
        }

        public void setExpressNo(String expressNo) {
            this.expressNo = expressNo;
        }

        public String getExpressPhone() {
            return expressPhone;
        }

        public void setExpressPhone(String expressPhone) {
            this.expressPhone = expressPhone;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public void setReceiverName(String receiverName) {
            this.receiverName = receiverName;
        }

        public String getReceiverPhone() {
            return receiverPhone;
        }

        public void setReceiverPhone(String receiverPhone) {
            this.receiverPhone = receiverPhone;
        }

        public String getReceiverAddress() {
            return receiverAddress;
        }

        public void setReceiverAddress(String receiverAddress) {
            this.receiverAddress = receiverAddress;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public List<DetailBean> getDetail() {
            return detail;
        }

        public void setDetail(List<DetailBean> detail) {
            this.detail = detail;
        }

        public static class DetailBean {

            private String ftime;
            private String context;

            public String getFtime() {
                return ftime;
            }

            public void setFtime(String ftime) {
                this.ftime = ftime;
            }

            public String getContext() {
                return context;
            }

            public void setContext(String context) {
                this.context = context;
            }
        }
    }
}
