package shared.app.core.ui.me.mall;

import com.fenratia.gkid.ui.me.mall.ExcangeFinishEvent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Consumer;
import kotlin.Unit;

/**
 * "返回首页" on the exchange result: the exchange screens and the item page close, back to the
 * mall.
 */
public class FinishClickHandler implements Consumer<Unit> {
    public static final FinishClickHandler INSTANCE = new FinishClickHandler();

    @Override
    public void accept(Unit unit) {
        EventBus.getDefault().post(new ExcangeFinishEvent(false));
    }
}
