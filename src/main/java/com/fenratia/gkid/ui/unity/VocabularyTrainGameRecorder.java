package com.fenratia.gkid.ui.unity;

public class VocabularyTrainGameRecorder extends SessionRecorder {

    VocabularyTrainGameRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only SelectWordToTrain reaches processMatchResult. Any other or null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.SelectWordToTrain == event) {
            return processMatchResult(param);
        } else {
            return false;
        }
    }
}
