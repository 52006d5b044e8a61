package com.fenratia.gkid.audio;

/**
 * Receives the outcome of a ChoiceRequest: a result or the failure.
 */
public interface ChoiceListener {
    void onSuccess(ChoiceResult result);
    /**
     * Like EvalListener, the error callback also carries a result, which holds the error code.
     */
    void onError(Exception e, ChoiceResult result);
}
