package com.fenratia.gkid.ui.unity;

public class PointRightPicRecorder extends SessionRecorder {

    PointRightPicRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only PickResult reaches processMatchResult. Any other or null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.PickResult == event) {
            return processMatchResult(param);
        } else {
            return false;
        }
    }
}
