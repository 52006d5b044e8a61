package app.ui.screen.account.user.newest;

import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;
import com.fenratia.gkid.utils.LogUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * PUTs the compressed avatar file to its presigned URL, with the content type the presign request
 * named. On status 200 the activity gets the URL back on the UI thread; any other answer or a
 * failed call is only logged and the avatar stays as it was.
 */
public class AvatarUploadTask implements Runnable {

    private static final String TAG = "FirstUserInfoActivity";

    private final FirstUserInfoActivity activity;
    private final String filePath;
    private final String uploadUrl;

    public AvatarUploadTask(FirstUserInfoActivity activity, String filePath, String uploadUrl) {
        this.activity = activity;
        this.filePath = filePath;
        this.uploadUrl = uploadUrl;
    }

    @Override
    public void run() {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath));
        Request request = new Request.Builder().url(uploadUrl).put(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            LogUtil.i(TAG, "avatar upload: " + response.code());
            if (response.code() == 200) {
                activity.runOnUiThread(() -> activity.onAvatarUrlReady(uploadUrl));
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e);
        }
    }
}
