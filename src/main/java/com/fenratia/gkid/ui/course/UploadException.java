/*
 * Checked exception that takes only a message and logs that message at error level as soon as it
 * is constructed.
 */
package com.fenratia.gkid.ui.course;

import com.fenratia.gkid.utils.LogManager;

public class UploadException extends Exception {
    private static final String TAG = "UploadException";

    public UploadException(String message) {
        super(message);
        LogManager.e(TAG, "UploadException() " + message);
    }
}
