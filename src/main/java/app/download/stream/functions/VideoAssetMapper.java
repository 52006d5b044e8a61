/*
 * Writes a decoded video lesson to the lesson cache, then reads its JSON for at most one video
 * item, giving the request VideoAssetFlattener turns into signed URLs.
 */
package app.download.stream.functions;

import com.fenratia.gkid.network.presign.PresignVideoUrlReq;
import com.fenratia.gkid.utils.DownloadManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the decoded video lesson for its module and asks for its video: the lesson's "video" object
 * names the bucket and the key ("qhd_key" first, else "key"). A lesson without one asks for nothing.
 */
public class VideoAssetMapper implements Function<String, PresignVideoUrlReq> {
    private final DownloadManager.DownLoadParams params;

    public VideoAssetMapper(DownloadManager.DownLoadParams params) {
        this.params = params;
    }

    @Override
    public PresignVideoUrlReq apply(String json) throws Exception {
        // Saving comes first, so a failed write throws and ends the stream before any request is
        // built.
        LessonFiles.saveLesson(params.userCourseId, json);

        List<PresignVideoUrlReq.ItemsBean> items = new ArrayList<>(1);
        JsonElement video = new JsonParser().parse(json).getAsJsonObject().get("video");
        // A missing or non-object "video" leaves the items empty, which VideoAssetFlattener
        // answers with an empty URL list.
        if (video != null && video.isJsonObject()) {
            JsonObject videoJson = video.getAsJsonObject();
            // qhd_key wins only when present, not JSON null and non-empty; for example qhd_key ""
            // falls back to key.
            JsonElement key = videoJson.has("qhd_key") && !videoJson.get("qhd_key").isJsonNull()
                    && !videoJson.get("qhd_key").getAsString().isEmpty() ? videoJson.get("qhd_key") : videoJson.get("key");
            PresignVideoUrlReq.ItemsBean itemsBean = new PresignVideoUrlReq.ItemsBean();
            itemsBean.setBucket(videoJson.get("bucket").getAsString());
            itemsBean.setContenttype("application/octet-stream");
            itemsBean.setHttp_method("PUT");
            itemsBean.setFilename(key.getAsString());
            items.add(itemsBean);
        }
        PresignVideoUrlReq req = new PresignVideoUrlReq();
        req.setItems(items);
        return req;
    }
}
