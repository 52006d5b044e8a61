/*
 * Wraps a LessonModule payload and can change, in place, the course type of the first entry in its
 * subs list. The method returns this, so the change can be chained right after the response
 * arrives.
 */
package com.fenratia.gkid.network.gkid;

import com.fenratia.gkid.network.mall.BaseRsp;
import com.fenratia.gkid.network.user.LessonModule;

public class WeekendQuizUserScheduleRsp extends BaseRsp {
    private LessonModule data;

    // Relabels the first module's course type as "reading-quiz-v2"
    public WeekendQuizUserScheduleRsp changeToQuizType() {
        // The && chain stops at the first false test, so getSubs is never called on a null module
        // and get(0) never on a null or empty list; a failed response is returned unchanged.
        if (isSuccess() && getData() != null && getData().getSubs() != null && !getData().getSubs().isEmpty()) {
            getData().getSubs().get(0).setCourse_type("reading-quiz-v2");
        }
        return this;
    }

    public LessonModule getData() {
        return data;
    }
}
