package com.fenratia.gkid.ui.unity;

public class PaintingGameRecorder extends SessionRecorder{

    PaintingGameRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only PaintingGameModule reaches processMatchResult. Any other or null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.PaintingGameModule == event) {
            return processMatchResult(param);
        } else {
            return false;
        }
    }
}
