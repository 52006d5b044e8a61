/*
 * Holds a server's pronunciation score for an eval: overall score, recognised text, per-word
 * scores, version info, file size and finished/err_code status. Besides getters and setters it
 * renders two outputs: a hand-built JSON string for the Unity side, and a VoiceUploadResultReq for
 * data collection that joins the logged-in child's id with the scores.
 */
package com.fenratia.gkid.audio;

import com.fenratia.gkid.App;
import com.fenratia.gkid.network.user.VoiceUploadResultReq;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EvalResult {
    private int fileSize;
    public double score;
    public String text;
    private VersionBean version;
    public List<WordsBean> words;
    // true 表示服务器已给出最终结果
    private boolean finished;
    // 失败时的错误码，成功为 0
    private int err_code;

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getErr_code() {
        return err_code;
    }

    public void setErr_code(int err_code) {
        this.err_code = err_code;
    }

    /**
     * Example: words cat 0.8 and dog 0.25, score 0.5, no version, gives {"details": "cat:0.80000,
     * dog:0.25000","all": 0.50000}. A set version is added as "version" with its Gson JSON.
     */
    public String toUnityJsonFormat() {
        StringBuilder buffer = new StringBuilder();
        if (words != null) {
            for (WordsBean word : words) {
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                // Locale.CHINA formats with a dot as decimal separator whatever the device locale;
                // each score gets five decimals.
                buffer.append(String.format(Locale.CHINA, "%s:%.5f", word.w, word.s).toString());
            }
        }
        return String.format(Locale.CHINA, "{\"details\": \"%s\",\"all\": %.5f%s}", buffer.toString(), score,
                version != null ? ", \"version\":" + new Gson().toJson(version) : "");
    }

    public VoiceUploadResultReq toAIDataCollectionFormat(String rawFile, EvalResult result, String sessionType,
                                                         String sid) {
        VoiceUploadResultReq resultReq = new VoiceUploadResultReq();
        // Needs a logged-in user: the uid comes from the app-wide login response's child.
        resultReq.setUid(App.getInstance().loginRsp.getChild().getId());
        resultReq.setSession_type(sessionType);
        VoiceUploadResultReq.EventParamsBean paramBean = new VoiceUploadResultReq.EventParamsBean();
        paramBean.setIs_new_model(false);
        paramBean.setSid(sid);
        paramBean.setRaw_file(rawFile);
        StringBuilder buffer = new StringBuilder();
        // Keyed by word, so a repeated word keeps only its last score; scores are narrowed to
        // float.
        Map<String, Float> detail = new HashMap<>();
        if (words != null) {
            for (WordsBean word : words) {
                detail.put(word.w, (float) word.s);
            }
        }
        // Text and score come from the result argument, while detail is built from this object's
        // words.
        paramBean.setText(result.text);
        paramBean.setScore(result.score);
        paramBean.setDetail(detail);
        // The post-normalisation fields get the same score and detail as the raw ones.
        paramBean.setPost_norm_score(result.score);
        paramBean.setPost_norm_detail(detail);
        resultReq.setEvent_params(paramBean);
        return resultReq;
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public List<WordsBean> getWords() {
        return words;
    }

    public void setWords(List<WordsBean> words) {
        this.words = words;
    }

    public static class VersionBean {
        private String key;
        private double threshold_1;
        private double threshold_2;
        private double threshold_3;

        public double getThreshold_3() {
            return threshold_3;
        }

        public void setThreshold_3(double threshold_3) {
            this.threshold_3 = threshold_3;
        }

        public double getThreshold_2() {
            return threshold_2;
        }

        public void setThreshold_2(double threshold_2) {
            this.threshold_2 = threshold_2;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public double getThreshold_1() {
            return threshold_1;
        }

        public void setThreshold_1(double threshold_1) {
            this.threshold_1 = threshold_1;
        }
    }

    /**
     * Unlike ChoiceResult's word entries, fields are private and set through the constructor; the
     * outer class still reads them directly.
     */
    public static class WordsBean {
        // w: 单词, s: 分数
        private String w;
        private double s;

        public WordsBean(String w, double s) {
            this.w = w;
            this.s = s;
        }

        public double getS() {
            return s;
        }

        public void setS(double s) {
            this.s = s;
        }

        public String getW() {
            return w;
        }

        public void setW(String w) {
            this.w = w;
        }
    }
}
