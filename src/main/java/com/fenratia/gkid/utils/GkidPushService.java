/*
 * Subclasses the Igexin SDK PushService without overriding anything, so its behavior is fully
 * inherited.
 */
package com.fenratia.gkid.utils;

import com.igexin.sdk.PushService;

public class GkidPushService extends PushService {
}
