package app.gkid.ui.course.handlers;

import com.fenratia.gkid.network.gkid.WeekendQuizUserScheduleRsp;
import com.fenratia.gkid.network.user.LessonModule;

import io.reactivex.functions.Function;

/**
 * The weekend quiz schedule as a lesson whose first module is the quiz ("reading-quiz-v2"). A failed
 * answer, or one without a module, ends the stream with the server's message.
 */
public class ScheduleModuleMapper implements Function<WeekendQuizUserScheduleRsp, LessonModule> {
    public static final ScheduleModuleMapper INSTANCE = new ScheduleModuleMapper();

    @Override
    public LessonModule apply(WeekendQuizUserScheduleRsp rsp) throws Exception {
        LessonModule lessonModule = rsp.changeToQuizType().getData();
        if (!rsp.isSuccess() || lessonModule == null || lessonModule.getSubs() == null || lessonModule.getSubs().isEmpty()) {
            throw new Exception(rsp.getMsg());
        }
        return lessonModule;
    }
}
