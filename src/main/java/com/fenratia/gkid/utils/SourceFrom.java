package com.fenratia.gkid.utils;

/**
 * Where a user was sent to log in from.
 */
public enum SourceFrom {
    ME_TAB
}
