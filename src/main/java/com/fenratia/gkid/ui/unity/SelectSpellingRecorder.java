package com.fenratia.gkid.ui.unity;

public class SelectSpellingRecorder extends SessionRecorder {

    SelectSpellingRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only MatchResult reaches processMatchResult. Any other or null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.MatchResult == event) {
            return processMatchResult(param);
        } else {
            return false;
        }
    }
}
