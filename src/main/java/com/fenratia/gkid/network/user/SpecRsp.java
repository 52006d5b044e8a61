/*
 * Data holder for a course spec: identity, level, session limits and a map of per-session
 * descriptions keyed by string. Every field in both classes has a getter and a setter, and no
 * method derives one value from another. Any agreement between max_session_num,
 * suggested_session_num, the sessions string and the map is therefore left to whatever fills them.
 * SessionsDescBean holds one value of sessions_desc, with names, teaching text, duration bounds
 * and four difficulty scores.
 */
package com.fenratia.gkid.network.user;

import java.util.Map;

public class SpecRsp {

    /**
     * Typed Object, unlike the String names in SessionsDescBean, so callers must check its runtime
     * type before use. It is null when the data leaves it out.
     */
    private Object name;
    private int level;
    /**
     * Held as one unparsed string. This class neither splits it nor checks it against the keys of
     * sessions_desc.
     */
    private String sessions;
    private String updated_time;
    private String course_type;
    /**
     * A String, while max_session_num is an int, so comparing the two needs a parse first.
     * Integer.parseInt would throw NumberFormatException on non-numeric text.
     */
    private String suggested_session_num;
    private int max_session_num;
    /**
     * A plain int, not checked against max_session_num or against the size of the map.
     */
    private int lock_first_n;
    private String created_time;
    private String course_role;
    private String id;
    /**
     * Maps a string key to one session's details. getSessions_desc returns this same map, so a
     * caller's edits change this object. The field is null when the data has no such entry.
     */
    private Map<String, SessionsDescBean> sessions_desc;

    public Object getName() {
        return name;
    }

    /**
     * Accepts any value, and getName returns it unchanged.
     */
    public void setName(Object name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSessions() {
        return sessions;
    }

    public void setSessions(String sessions) {
        this.sessions = sessions;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    public Map<String, SessionsDescBean> getSessions_desc() {
        return sessions_desc;
    }

    /**
     * Stores the caller's map itself, not a copy.
     */
    public void setSessions_desc(Map<String, SessionsDescBean> sessions_desc) {
        this.sessions_desc = sessions_desc;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public String getSuggested_session_num() {
        return suggested_session_num;
    }

    public void setSuggested_session_num(String suggested_session_num) {
        this.suggested_session_num = suggested_session_num;
    }

    public int getMax_session_num() {
        return max_session_num;
    }

    public void setMax_session_num(int max_session_num) {
        this.max_session_num = max_session_num;
    }

    public int getLock_first_n() {
        return lock_first_n;
    }

    public void setLock_first_n(int lock_first_n) {
        this.lock_first_n = lock_first_n;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getCourse_role() {
        return course_role;
    }

    public void setCourse_role(String course_role) {
        this.course_role = course_role;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Plain holder for one sessions_desc value. Unlike the lesson classes it is not Serializable,
     * and nothing checks that its own id field agrees with the map key it sits under.
     */
    public static class SessionsDescBean {

        private String id;
        private String name;
        private String name_english;
        private String category;
        private String knowledge_point;
        private String teaching_objective;
        private String teaching_form;
        /**
         * The minimum and maximum bounds are separate ints, and nothing checks that the minimum is
         * at most the maximum.
         */
        private int duration_min_in_sec;
        private int duration_max_in_sec;
        /**
         * Four separate int scores. difficulty_overall is stored as given, not computed from the
         * other three.
         */
        private int difficulty_read;
        private int difficulty_listen;
        private int difficulty_recog;
        private int difficulty_overall;
        private String updated_time;
        private String created_time;
        /**
         * One of three name fields, with name and name_english. No getter chooses among them, so
         * callers decide which one to show.
         */
        private String name_custom;

        public String getCategory() {
          return category;
        }

        public void setCategory(String category) {
          this.category = category;
        }

        public String getKnowledge_point() {
            return knowledge_point;
        }

        public void setKnowledge_point(String knowledge_point) {
            this.knowledge_point = knowledge_point;
        }

        public String getTeaching_objective() {
            return teaching_objective;
        }

        public void setTeaching_objective(String teaching_objective) {
            this.teaching_objective = teaching_objective;
        }

        public String getTeaching_form() {
            return teaching_form;
        }

        public void setTeaching_form(String teaching_form) {
            this.teaching_form = teaching_form;
        }

        public int getDuration_min_in_sec() {
            return duration_min_in_sec;
        }

        public void setDuration_min_in_sec(int duration_min_in_sec) {
            this.duration_min_in_sec = duration_min_in_sec;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getDifficulty_listen() {
            return difficulty_listen;
        }

        public void setDifficulty_listen(int difficulty_listen) {
            this.difficulty_listen = difficulty_listen;
        }

        public String getName_english() {
            return name_english;
        }

        public void setName_english(String name_english) {
            this.name_english = name_english;
        }

        public String getName_custom() {
            return name_custom;
        }

        public void setName_custom(String name_custom) {
            this.name_custom = name_custom;
        }

        public String getUpdated_time() {
            return updated_time;
        }

        public void setUpdated_time(String updated_time) {
            this.updated_time = updated_time;
        }

        public int getDuration_max_in_sec() {
            return duration_max_in_sec;
        }

        public void setDuration_max_in_sec(int duration_max_in_sec) {
            this.duration_max_in_sec = duration_max_in_sec;
        }

        public String getCreated_time() {
            return created_time;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public int getDifficulty_read() {
            return difficulty_read;
        }

        public void setDifficulty_read(int difficulty_read) {
            this.difficulty_read = difficulty_read;
        }

        public int getDifficulty_overall() {
            return difficulty_overall;
        }

        public void setDifficulty_overall(int difficulty_overall) {
            this.difficulty_overall = difficulty_overall;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getDifficulty_recog() {
            return difficulty_recog;
        }

        public void setDifficulty_recog(int difficulty_recog) {
            this.difficulty_recog = difficulty_recog;
        }
    }
}
