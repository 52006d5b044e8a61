/*
 * Response shape for MallService.getItemsInfo: the BaseRsp fields plus data, which holds one
 * ItemsBean per item, each holding one ItemSkusBean per SKU. Below DataBean there are only getters
 * and no setters or constructors, so the nested values can only be set reflectively, as a
 * deserializer does. A caller reaching a SKU price walks data, then items, then itemSkus, and any
 * of these levels is null if nothing filled it.
 */
package com.fenratia.gkid.network.mall;

import java.util.List;

public class ItemInfoRsp extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Only level with a setter besides the outer data field, so callers can replace the whole item
     * list but not edit single items.
     */
    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * Full detail for one item, as opposed to the shorter summary in
         * MallInfoRsp.DataBean.ItemsBean.
         */
        public static class ItemsBean {

            private String mallId;
            private String itemId;
            /**
             * Kept as a raw string; no allowed values are defined or checked here.
             */
            private String status;
            private String itemTitle;
            private String itemSubTitle;
            private String listShowImage;
            private String mainImage;
            private String detailShowInfo;
            private String payType;
            /**
             * Being an int, this reads 0 when the value was never set.
             */
            private int itemSellNum;
            /**
             * Start and end of the selling window are plain strings, not parsed or compared
             * anywhere in this class.
             */
            private String sellStartTime;
            private String sellEndTime;
            /**
             * Null rather than empty when no SKUs were filled in, so check before iterating.
             */
            private List<ItemSkusBean> itemSkus;
            /**
             * Extra images besides listShowImage and mainImage; may be null.
             */
            private List<String> subImages;

            public String getMallId() {
                return mallId;
            }

            public String getItemId() {
                return itemId;
            }

            public String getItemTitle() {
                return itemTitle;
            }

            public String getItemSubTitle() {
                return itemSubTitle;
            }

            public String getListShowImage() {
                return listShowImage;
            }

            public String getMainImage() {
                return mainImage;
            }

            public String getDetailShowInfo() {
                return detailShowInfo;
            }

            public String getPayType() {
                return payType;
            }

            public int getItemSellNum() {
                return itemSellNum;
            }

            public String getSellStartTime() {
                return sellStartTime;
            }

            public String getSellEndTime() {
                return sellEndTime;
            }

            public String getStatus() {
                return status;
            }

            public List<String> getSubImages() {
                return subImages;
            }

            public List<ItemSkusBean> getItemSkus() {
                return itemSkus;
            }

            /**
             * One purchasable variant of an item. Its itemId and skuId are the pair a caller puts
             * into CalculatePriceReq.ItemBean together with a quantity.
             */
            public static class ItemSkusBean {

                private String mallId;
                private String itemId;
                private String skuId;
                private String skuTitle;
                /**
                 * Two separate int prices exist, price and priceGillyStar, and this class does not
                 * combine or convert them. The mall summary in MallInfoRsp carries only
                 * priceGillyStar.
                 */
                private int price;
                private int priceGillyStar;
                /**
                 * Stock count as an int, 0 when unset. Nothing here compares it with a requested
                 * quantity.
                 */
                private int skuStock;
                /**
                 * SKU-level status, separate from the item's own status field.
                 */
                private String status;

                public String getMallId() {
                    return mallId;
                }

                public String getItemId() {
                    return itemId;
                }

                public String getSkuId() {
                    return skuId;
                }

                public String getSkuTitle() {
                    return skuTitle;
                }

                public int getPrice() {
                    return price;
                }

                public int getPriceGillyStar() {
                    return priceGillyStar;
                }

                public int getSkuStock() {
                    return skuStock;
                }

                public String getStatus() {
                    return status;
                }
            }
        }
    }
}
