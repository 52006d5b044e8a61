package com.fenratia.gkid.ui.unity;

public class WhoIsFalseRecorder extends SessionRecorder {

    WhoIsFalseRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only WhoIsFalseModule reaches processMatchResult. Any other or null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.WhoIsFalseModule == event) {
            return processMatchResult(param);
        } else {
            return false;
        }
    }
}
