/*
 * Request body for MallService.createAndPay. It carries the delivery details plus the same
 * CalculatePriceReq.ItemBean lines used for pricing, so one list can feed both calls.
 */
package com.fenratia.gkid.network.mall;

import java.util.List;

public class CreateAndPayReq {
    private String origin;
    private String requestId;
    private String deliveryName;
    private String deliveryPhone;
    private String deliveryAddress;
    private List<CalculatePriceReq.ItemBean> items;

    /**
     * Every value is stored as given, with no check for null or empty strings.
     */
    public CreateAndPayReq(String origin, String requestId, String deliveryName, String deliveryPhone, String deliveryAddress, List<CalculatePriceReq.ItemBean> items) {
        this.origin = origin;
        this.requestId = requestId;
        this.deliveryName = deliveryName;
        this.deliveryPhone = deliveryPhone;
        this.deliveryAddress = deliveryAddress;
        this.items = items;
    }
}
