package app.download.stream.functions;

import android.text.TextUtils;

import com.fenratia.gkid.network.user.LessonModule;
import com.fenratia.gkid.utils.DownloadManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * One download job per module that has a lesson asset (rows such as report or homework have none),
 * then one for the shared unity resources.
 */
public class LessonModulesFlattener implements Function<LessonModule, ObservableSource<DownloadManager.DownLoadParams>> {
    public static final LessonModulesFlattener INSTANCE = new LessonModulesFlattener();

    @Override
    public ObservableSource<DownloadManager.DownLoadParams> apply(LessonModule lessonModule) {
        List<DownloadManager.DownLoadParams> params = new ArrayList<>();
        if (lessonModule.getSubs() != null) {
            for (LessonModule.Module module : lessonModule.getSubs()) {
                if (!TextUtils.isEmpty(module.getUrl())) {
                    params.add(new DownloadManager.DownLoadParams(module.getUser_course_id(), module.getCourse_type(), module.getUrl()));
                }
            }
        }
        params.add(DownloadManager.DownLoadParams.buildUnityParam());
        return Observable.fromIterable(params);
    }
}
