/*
 * Holds a server's word-choice outcome: the index picked among words, the target index, per-word
 * scores, version thresholds, and whether the result is final or failed. getWinner turns the
 * choice index into the chosen word, and getErr_code reads the code from the optional FailResult,
 * so callers need no null checks for either.
 */
package com.fenratia.gkid.audio;

import java.util.List;

public class ChoiceResult {
    /**
     * Index into words; any value outside it makes getWinner return null.
     */
    public int choice;
    /**
     * Kept alongside choice so callers can compare the picked index with the expected one.
     */
    public int target;
    private VersionBean version;
    public List<WordsBean> words;
    // true 表示服务器已给出最终结果
    private boolean finished;
    // 失败的原因，成功为 null
    private FailResult error;

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * The chosen word, or null when choice is not an index into words (e.g. -1 for no choice).
     */
    public String getWinner() {
        if (words == null || choice < 0 || choice >= words.size()) {
            return null;
        }
        return words.get(choice).w;
    }

    public FailResult getError() {
        return error;
    }

    public void setError(FailResult error) {
        this.error = error;
    }

    /**
     * The failure's error code, 0 without one.
     */
    public int getErr_code() {
        return error == null ? 0 : error.getErr_code();
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public List<WordsBean> getWords() {
        return words;
    }

    public void setWords(List<WordsBean> words) {
        this.words = words;
    }

    /**
     * Threshold set sent with the result; this class only stores it.
     */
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
     * One scored word; fields are public and getWinner reads w directly.
     */
    public static class WordsBean {
        // s: 分数, w: 单词
        public double s;
        public String w;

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
