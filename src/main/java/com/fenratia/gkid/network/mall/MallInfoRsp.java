/*
 * Response shape for MallService.getMallInfo: a mall's id and name plus a summary list of its
 * items. ItemsBean can also be built directly with a foot flag. Such an entry has only that flag
 * set, with every other field null or 0, so it can sit in the same list as the server's items.
 * Code reading the list should check isFoot before using the other getters.
 */
package com.fenratia.gkid.network.mall;

import java.util.List;

public class MallInfoRsp extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Read-only: the mall id, name and items can only be set reflectively.
     */
    public static class DataBean {

        private String mallId;
        private String mallName;
        private List<ItemsBean> items;

        public String getMallId() {
            return mallId;
        }

        public String getMallName() {
            return mallName;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * Short form of an item for the mall list. ItemInfoRsp holds the full form, including
         * SKUs.
         */
        public static class ItemsBean {

            private String itemId;
            private String itemTitle;
            private String itemSubTitle;
            private String itemImage;
            private String itemTag;
            /**
             * The item's detail page.
             */
            private String itemUrl;
            /**
             * Only price in the summary; per-SKU prices come from ItemInfoRsp.
             */
            private int priceGillyStar;
            private int itemSellNum;
            /**
             * False unless the constructor sets it, so entries filled from a response read as
             * ordinary items.
             */
            private boolean foot = false;

            public ItemsBean(boolean foot) {
                this.foot = foot;
            }

            public boolean isFoot() {
                return foot;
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

            public String getItemImage() {
                return itemImage;
            }

            public String getItemTag() {
                return itemTag;
            }

            public String getItemUrl() {
                return itemUrl;
            }

            public int getPriceGillyStar() {
                return priceGillyStar;
            }

            public int getItemSellNum() {
                return itemSellNum;
            }
        }
    }
}
