package com.fenratia.gkid.audio;

/**
 * Receives the outcome of a ChoiceRequest: a result or the failure.
 */
public interface ChoiceListener {
    void onSuccess(ChoiceResult result);
    void onError(Exception e);
}
