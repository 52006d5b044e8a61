package shared.app.core.ui.me.mall;

import com.fenratia.gkid.ui.me.mall.ExcangeFinishEvent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Consumer;
import kotlin.Unit;

/**
 * "查看订单" on the exchange result: the exchange screens close and the mall opens the order list
 * in its place.
 */
public class OrderClickHandler implements Consumer<Unit> {
    public static final OrderClickHandler INSTANCE = new OrderClickHandler();

    @Override
    public void accept(Unit unit) {
        EventBus.getDefault().post(new ExcangeFinishEvent(true));
    }
}
