/*
 * Handles one event and its text parameter, returning whether it was consumed.
 */
package com.fenratia.gkid.ui.unity;

public interface EventRecorder {
    public boolean process(Event event, String param);
}
