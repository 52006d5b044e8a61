package com.fenratia.gkid.ui.unity;

public class WhatIsThisRecorder extends SessionRecorder {


    WhatIsThisRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only SpeakResult reaches processMatchResult. Any other or null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.SpeakResult == event) {
            return processMatchResult(param);
        } else {
            return false;
        }
    }
}
