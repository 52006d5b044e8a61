/*
 * Turns a presign request built from a video lesson into signed URLs to download, skipping the
 * network call when nothing is requested.
 */
package app.download.stream.functions;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.presign.PresignVideoUrlReq;
import com.fenratia.gkid.utils.DownloadManager;
import com.fenratia.gkid.utils.LogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;

/**
 * The signed download URLs of the video request: the answer is an array of objects mapping each
 * requested key to its URL.
 */
public class VideoAssetFlattener implements Function<PresignVideoUrlReq, ObservableSource<ArrayList<String>>> {
    private static final String TAG = "DownloadManager";

    private final DownloadManager.DownLoadParams params;

    public VideoAssetFlattener(DownloadManager.DownLoadParams params) {
        this.params = params;
    }

    @Override
    public ObservableSource<ArrayList<String>> apply(PresignVideoUrlReq req) {
        // VideoAssetMapper builds an empty item list when the lesson has no video object; an empty
        // URL list is emitted so the stream still completes with a value.
        if (req.getItems().isEmpty()) {
            LogUtil.i(TAG, "loadVideoLesson() no video in " + params.userCourseId);
            return Observable.just(new ArrayList<String>());
        }
        return NetworkApi.getInstance().presignVideoUrls(req).map(responseBody -> {
            ArrayList<String> urls = new ArrayList<>();
            JsonArray answers = new JsonParser().parse(responseBody.string()).getAsJsonArray();
            for (int i = 0; i < answers.size(); i++) {
                // Answers pair with items by index: answer i is looked up under the filename of
                // item i, so one item keyed "a.mp4" reads answers[0]["a.mp4"].
                JsonElement url = answers.get(i).getAsJsonObject().get(req.getItems().get(i).getFilename());
                // An answer lacking its key is skipped, so the list can be shorter than the
                // request.
                if (url != null) {
                    urls.add(url.getAsString());
                }
            }
            return urls;
        });
    }
}
