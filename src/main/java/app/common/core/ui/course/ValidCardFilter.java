/*
 * A shared RxJava predicate that drops punch cards with nothing to render before they reach the
 * list.
 */
package app.common.core.ui.course;

import com.fenratia.gkid.network.gkid.PunchResultsRsp;

import io.reactivex.functions.Predicate;

/**
 * Keeps the cards that have weeks to show.
 */
public class ValidCardFilter implements Predicate<PunchResultsRsp.DataBean.CardsBean> {
    public static final ValidCardFilter INSTANCE = new ValidCardFilter();

    @Override
    public boolean test(PunchResultsRsp.DataBean.CardsBean card) {
        // Short-circuit order matters: a null card or null weeks list returns false before
        // isEmpty() is called.
        return card != null && card.getWeeks() != null && !card.getWeeks().isEmpty();
    }
}
