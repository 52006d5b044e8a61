package com.fenratia.gkid.ui.unity;

public class WhoIsFalseRecorder extends SessionRecorder {

    WhoIsFalseRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only WhoIsFalseModule reaches b. Any other or null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.WhoIsFalseModule == event) {
            return b(param);
        } else {
            return false;
        }
    }
}
