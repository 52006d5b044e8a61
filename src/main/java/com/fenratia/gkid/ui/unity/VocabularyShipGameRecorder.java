package com.fenratia.gkid.ui.unity;

public class VocabularyShipGameRecorder extends SessionRecorder {

    VocabularyShipGameRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only VocabularyShipGameModule reaches processMatchResult. Any other or null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.VocabularyShipGameModule == event) {
            return processMatchResult(param);
        } else {
            return false;
        }

    }
}
