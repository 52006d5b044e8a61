package com.fenratia.gkid.eventtrack;

import com.fenratia.gkid.ui.base.BaseEvent;

/**
 * Result of moving the account to another phone number: result 1 or 0 and the server's answer or
 * the error message.
 */
public class TransferPhoneEvent extends BaseEvent {
    public int result;
    public String response;
}
