package app.unity.callbacks;

import android.content.Context;

import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.network.user.LessonModule;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.utils.FileUtils;

import io.reactivex.functions.Function;

import org.json.JSONObject;

/**
 * Builds the user JSON the engine reads at SendUserInfo: where records are saved, the child's
 * profile, the login token and the evaluation thresholds.
 */
public class UserJsonFunction implements Function<String, String> {
    private final Context context;
    private final LoginRsp loginRsp;

    /**
     * The JSON holds user data only, the same for every course of lessonModule.
     */
    public UserJsonFunction(Context context, LoginRsp loginRsp, LessonModule lessonModule) {
        this.context = context;
        this.loginRsp = loginRsp;
    }

    @Override
    public String apply(String s) throws Exception {
        JSONObject json = new JSONObject();
        json.put("SavePath", FileUtils.getCourseRecordPath(context));
        json.put("Gender", loginRsp.getChild().getGender());
        json.put("Level", loginRsp.getChild().getLevel());
        json.put("Study", loginRsp.getChild().getSchool_age());
        json.put("Name", loginRsp.getChild().getEnglish_name());
        json.put("Token", loginRsp.getUser().getToken());
        json.put("threshold_1", Config.defaultConfig.getEval_config().getThreshold_1());
        json.put("threshold_2", Config.defaultConfig.getEval_config().getThreshold_2());
        json.put("threshold_3", Config.defaultConfig.getEval_config().getThreshold_3());
        json.put("PetInfo", "");
        return json.toString();
    }
}
