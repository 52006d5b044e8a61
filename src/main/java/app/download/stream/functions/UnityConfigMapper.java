package app.download.stream.functions;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.functions.Function;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The unity resource mapping of this app version, parsed. An answer that is not 2xx ends the stream.
 */
public class UnityConfigMapper implements Function<Response<ResponseBody>, JsonElement> {
    public static final UnityConfigMapper INSTANCE = new UnityConfigMapper();

    @Override
    public JsonElement apply(Response<ResponseBody> response) throws Exception {
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("unity/res_mapping return " + response.code());
        }
        return new JsonParser().parse(response.body().string());
    }
}
