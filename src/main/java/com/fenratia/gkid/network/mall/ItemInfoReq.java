/*
 * Request body for MallService.getItemsInfo, listing the ids of the items to look up.
 */
package com.fenratia.gkid.network.mall;

import java.util.List;

public class ItemInfoReq {
    private List<String> itemIds;

    public ItemInfoReq(List<String> itemIds) {
        this.itemIds = itemIds;
    }
}
