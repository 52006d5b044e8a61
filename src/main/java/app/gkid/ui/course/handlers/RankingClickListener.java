package app.gkid.ui.course.handlers;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.course.QuizActivity;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

/**
 * The ranking button opens the weekend quiz ranking, an H5 page of the app's web host.
 */
public class RankingClickListener implements Consumer<Unit> {
    private static final String RANKING_PATH = "/app/inner/weekend_quiz_ranking.html";

    private final QuizActivity activity;

    public RankingClickListener(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Unit unit) {
        WebActivity.launch(activity, NetworkApi.getInstance().getWebHost() + RANKING_PATH, "排行榜");
    }
}
