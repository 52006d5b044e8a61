/*
 * Declares the POST endpoints that fetch presigned URLs for client logs, video download, course
 * video upload and avatar upload, and that send video and voice upload results. Most calls return
 * a raw ResponseBody for the caller to parse. presignAvatar is the only call that sends JSON
 * headers, and it reads its reply as a list of string-to-string maps.
 */
package com.fenratia.gkid.network.presign;

import com.fenratia.gkid.network.user.VideoUploadResultReq;
import com.fenratia.gkid.network.user.VoiceUploadResultReq;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PresignService {
    @POST("gkids/client_log_presign")
    Observable<ResponseBody> presignLog(@Body PresignLogReq presignLogReq);

    @POST("gkids/download/presign_urls")
    Observable<ResponseBody> presignVideoUrls(@Body PresignVideoUrlReq presignVideoUrlReq);

    @POST("gkids/upload/course_video/presign_urls")
    Observable<ResponseBody> presignVideo(@Body PresignVideoReq presignVideoUrlReq);

    @POST("gkids/course_video_urls")
    Observable<ResponseBody> videoUploadResult(@Body VideoUploadResultReq videoUploadResultReq);

    @POST("gkids/ai/upload/ai_event")
    Observable<ResponseBody> voiceUploadResult(@Body VoiceUploadResultReq voiceUploadResultReq);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/upload/presign_urls")
    Observable<List<Map<String, String>>> presignAvatar(@Body PresignAvatarReq presignAvatarReq);

}
