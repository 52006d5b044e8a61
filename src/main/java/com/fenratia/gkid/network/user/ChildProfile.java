/*
 * Wraps the child record that the profile screens use, and can fill a blank gender, birthday or
 * school age with a default. getDefaultIfNone changes the bean in place and returns it, so a
 * single call both repairs the object and lets the caller chain on it.
 */
package com.fenratia.gkid.network.user;

import android.text.TextUtils;

import java.util.Calendar;

public class ChildProfile {

    /**
     * Stays null until set, so getDefaultIfNone can only be reached once this holds a bean.
     */
    private ChildBean child;

    public ChildBean getChild() {
        return child;
    }

    public void setChild(ChildBean child) {
        this.child = child;
    }

    /**
     * The same child as LoginRsp.ChildBean (the same JSON), as the profile screens edit it.
     */
    public static class ChildBean {

        private String id;
        private String parent_id;
        private String english_name;
        private String gender;
        private String avatar;
        /**
         * Milliseconds held in a long; 0, the value when never set, or any negative value counts
         * as no birthday.
         */
        private long birthday;
        private String school_age;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public String getEnglish_name() {
            return english_name;
        }

        public void setEnglish_name(String english_name) {
            this.english_name = english_name;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public long getBirthday() {
            return birthday;
        }

        public void setBirthday(long birthday) {
            this.birthday = birthday;
        }

        public String getSchool_age() {
            return school_age;
        }

        public void setSchool_age(String school_age) {
            this.school_age = school_age;
        }

        /**
         * Fills what the child profile screens would show for an unset value: gender "M", a birthday
         * three years before today and school age "零基础". Set values are kept.
         */
        public ChildBean getDefaultIfNone() {
            // TextUtils.isEmpty treats both null and "" as unset, so either one becomes "M".
            if (TextUtils.isEmpty(gender)) {
                gender = "M";
            }
            if (birthday <= 0) {
                Calendar calendar = Calendar.getInstance();
                // Calendar.add moves back three whole years from the current moment in the default
                // time zone and keeps the time of day.
                calendar.add(Calendar.YEAR, -3);
                birthday = calendar.getTimeInMillis();
            }
            if (TextUtils.isEmpty(school_age)) {
                school_age = "零基础";
            }
            // Returns the same object, not a copy, so every holder of this bean sees the filled
            // values.
            return this;
        }
    }
}
