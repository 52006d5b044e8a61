package com.fenratia.gkid.ui.unity;

public class GalleryGameRecorder extends SessionRecorder{

    GalleryGameRecorder(String lessonName) {
        super(lessonName);
    }

    /**
     * Only GalleryGameModule reaches processMatchResult. Any other or null event returns false.
     */
    @Override
    public boolean process(Event event, String param) {
        if (Event.GalleryGameModule == event) {
            return processMatchResult(param);
        } else {
            return false;
        }
    }

}
