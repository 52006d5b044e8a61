package app.common.core.ui.course;

import com.fenratia.gkid.network.gkid.PunchRsp;
import com.fenratia.gkid.ui.course.CourseAllPunchUpdateEvent;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

/**
 * A punch went through: the punch card screen reloads all cards and shows the result.
 */
public class PunchSuccessConsumer implements Consumer<PunchRsp> {
    public static final PunchSuccessConsumer INSTANCE = new PunchSuccessConsumer();

    @Override
    public void accept(PunchRsp punchRsp) {
        EventBus.getDefault().post(new CourseAllPunchUpdateEvent());
    }
}
