/*
 * Request body for MallService.calculatePrice, holding the item, SKU and quantity lines to be
 * priced. CreateAndPayReq reuses its ItemBean type.
 */
package com.fenratia.gkid.network.mall;

import java.util.List;

public class CalculatePriceReq {
    private List<ItemBean> items;

    public CalculatePriceReq(List<ItemBean> items) {
        this.items = items;
    }

    /**
     * One order line naming an item, one of its SKUs and how many of it. Nothing here checks that
     * quantity is positive.
     */
    public static class ItemBean {
        private String itemId;
        private String skuId;
        private int quantity;

        public ItemBean(String itemId, String skuId, int quantity) {

            this.itemId = itemId;
            this.skuId = skuId;
            this.quantity = quantity;
        }
    }
}
