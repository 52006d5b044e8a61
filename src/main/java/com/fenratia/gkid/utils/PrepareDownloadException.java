/*
 * Unchecked exception holding only a message; throwers need no throws clause.
 */
package com.fenratia.gkid.utils;

public class PrepareDownloadException extends RuntimeException {
    public PrepareDownloadException(String message) {
        super(message);
    }
}
