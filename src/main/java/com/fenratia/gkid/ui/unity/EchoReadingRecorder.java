package com.fenratia.gkid.ui.unity;

public class EchoReadingRecorder extends SessionRecorder {

    EchoReadingRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only EvalResult reaches processEvalResult. Any other or null event returns false.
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
