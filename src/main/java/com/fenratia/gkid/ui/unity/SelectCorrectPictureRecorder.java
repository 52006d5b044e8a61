package com.fenratia.gkid.ui.unity;

public class SelectCorrectPictureRecorder extends SessionRecorder {

    SelectCorrectPictureRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only EvalResult reaches processEvalResult, the same as the reading recorders. Any other or
     * null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.EvalResult == event) {
            return processEvalResult(param);
        } else {
            return false;
        }
    }
}
