package com.fenratia.gkid.network.mall;

/**
 * The reply carries only the common code and msg.
 */
public class CreateAndPayRsp extends BaseRsp {
}
