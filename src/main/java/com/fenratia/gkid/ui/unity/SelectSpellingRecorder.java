package com.fenratia.gkid.ui.unity;

public class SelectSpellingRecorder extends SessionRecorder {

    SelectSpellingRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only MatchResult reaches b. Any other or null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.MatchResult == event) {
            return b(param);
        } else {
            return false;
        }
    }
}
