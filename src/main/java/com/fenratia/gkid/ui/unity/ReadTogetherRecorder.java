package com.fenratia.gkid.ui.unity;

public class ReadTogetherRecorder extends SessionRecorder {

    ReadTogetherRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only EvalResult reaches a. Any other or null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.EvalResult == event) {
            return a(param);
        } else {
            return false;
        }
    }
}
