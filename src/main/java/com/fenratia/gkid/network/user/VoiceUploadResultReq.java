/*
 * Builds the JSON body that reports one speech-evaluation result, normally through fromEvalResult.
 * The uid comes from the logged-in child held by App, and the scores, text and per-word breakdown
 * from an EvalResult go into the nested EventParamsBean. event_type and event_id start preset and
 * fromEvalResult leaves them alone, so every request it builds carries the audio event type unless
 * a setter changes it.
 */
package com.fenratia.gkid.network.user;

import com.fenratia.gkid.App;
import com.fenratia.gkid.audio.EvalResult;

import java.util.HashMap;
import java.util.Map;

public class VoiceUploadResultReq {

    /**
     * uid : example-uid
     * session_type : 1
     * event_type : audio
     * event_id : 32
     * event_params : {"detail":{"word":80.0,"end":49.0,"start":48.0,"tone":92.0,"stress":84.0,"proficiency":76.0,"pause":44.0},"score":80,"raw_file":"xxx","post_norm_detail":{"word":80.0,"end":49.0,"start":48.0,"tone":92.0,"stress":84.0,"proficiency":76.0,"pause":44.0},"is_new_model":true,"text":"Why is this?","sid":"SID00000002","post_norm_score":80}
     */

    private String event_type = "audio";
    /**
     * Set from the logged-in child's id in fromEvalResult.
     */
    private String uid;
    private String session_type;
    /**
     * Preset string that fromEvalResult does not change; only setEvent_id replaces it.
     */
    private String event_id = "32";
    private EventParamsBean event_params;

    /**
     * App.getInstance().loginRsp and its child must already be set, because the uid is read from
     * them with no null check. evalResult must also be non-null. rawFile and model_id are copied
     * as given into raw_file and sid, and session_type is stored unchanged.
     */
    public static VoiceUploadResultReq fromEvalResult(String rawFile, EvalResult evalResult, String session_type, String model_id) {
        VoiceUploadResultReq req = new VoiceUploadResultReq();
        req.uid = App.getInstance().loginRsp.getChild().getId();
        req.session_type = session_type;
        EventParamsBean event_params = new EventParamsBean();
        req.event_params = event_params;
        // Always false here, whatever model_id is passed, whereas the sample above shows true.
        event_params.is_new_model = false;

        //上传不做变化，直接赋值上传
        event_params.sid = model_id;
        event_params.raw_file = rawFile;
        // The evaluation's text, score and word scores, sent as both raw and post-normalisation values.
        event_params.detail = new HashMap<>();
        // With no word list, detail stays an empty map rather than null.
        if (evalResult.words != null) {
            for (EvalResult.WordsBean word : evalResult.words) {
                // Keyed by word text, so a repeated word keeps only its last score: words red 60
                // then red 90 give detail {red: 90.0}.
                event_params.detail.put(word.getW(), (float) word.getS());
            }
        }
        event_params.text = evalResult.text;
        event_params.score = evalResult.score;
        // Both score fields get the same value: an evaluation score of 80 sends score 80.0 and
        // post_norm_score 80.0.
        event_params.post_norm_score = evalResult.score;
        // This is the same map instance, not a copy, so any later change to detail also shows in
        // post_norm_detail.
        event_params.post_norm_detail = event_params.detail;

        return req;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSession_type() {
        return session_type;
    }

    public void setSession_type(String session_type) {
        this.session_type = session_type;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public EventParamsBean getEvent_params() {
        return event_params;
    }

    public void setEvent_params(EventParamsBean event_params) {
        this.event_params = event_params;
    }

    /**
     * The nested event_params object. The sample shows its JSON keys matching these field names.
     */
    public static class EventParamsBean {
        /**
         * detail : {"word":80,"end":49,"start":48,"tone":92,"stress":84,"proficiency":76,"pause":44}
         * score : 80
         * raw_file : xxx
         * post_norm_detail : {"word":80,"end":49,"start":48,"tone":92,"stress":84,"proficiency":76,"pause":44}
         * is_new_model : true
         * text : Why is this?
         * sid : SID00000002
         * post_norm_score : 80
         */

        private Map<String, Float> detail;
        /**
         * Held as a double while the sample shows a whole-number score.
         */
        private double score;
        private String raw_file;
        private Map<String, Float> post_norm_detail;
        private boolean is_new_model;
        private String text;
        private String sid;
        private double post_norm_score;

        public Map<String, Float> getDetail() {
            return detail;
        }

        public void setDetail(Map<String, Float> detail) {
            this.detail = detail;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public String getRaw_file() {
            return raw_file;
        }

        public void setRaw_file(String raw_file) {
            this.raw_file = raw_file;
        }

        public Map<String, Float> getPost_norm_detail() {
            return post_norm_detail;
        }

        public void setPost_norm_detail(Map<String, Float> post_norm_detail) {
            this.post_norm_detail = post_norm_detail;
        }

        public boolean isIs_new_model() {
            return is_new_model;
        }

        public void setIs_new_model(boolean is_new_model) {
            this.is_new_model = is_new_model;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public double getPost_norm_score() {
            return post_norm_score;
        }

        public void setPost_norm_score(double post_norm_score) {
            this.post_norm_score = post_norm_score;
        }
    }
}
