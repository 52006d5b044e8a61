/*
 * Gets an eval's outcome: the result, or an exception with a result.
 */
package com.fenratia.gkid.audio;

public interface EvalListener {
    void onSuccess(EvalResult result);
    void onError(Exception e, EvalResult result);
}
