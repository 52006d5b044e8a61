// Plain stand-in for the Qiyu customer-service SDK's Unicorn (com.qiyukf.unicorn), which no registry serves.
// The SDK is not here, so it has no cache to clear.
package com.qiyukf.unicorn.api;

public final class Unicorn {
    private Unicorn() {
    }

    public static void clearCache() {
    }
}
