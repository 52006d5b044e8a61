/*
 * Groups the login reply into a User and a ChildBean, plain beans with getters and setters and no
 * checks, and either part stays null until it is set. Code that needs the token reads
 * getUser().getToken(), and the child's details come from getChild().
 */
package com.fenratia.gkid.network.user;

/**
 * The signed-in session: the account (user, whose token authorises the requests) and its child.
 * App keeps the current one in App.loginRsp; NetworkApi.saveLoginRsp stores it as JSON.
 */
public class LoginRsp {

    /**
     * Until this is set it is null, so getUser().getToken() would throw a NullPointerException.
     */
    private User user;
    private ChildBean child;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ChildBean getChild() {
        return child;
    }

    public void setChild(ChildBean child) {
        this.child = child;
    }

    public static class User {

        private String id;
        /**
         * gkidno is an int here but a String in CIdReq, so passing it there needs a conversion.
         */
        private int gkidno;
        /**
         * The token is a plain String, and this class keeps no expiry or other data alongside it.
         */
        private String token;
        private String phone;
        /**
         * phone, wechat_open_id and union_id are separate fields, so any of them may be null while
         * the others are set.
         */
        private String wechat_open_id;
        private String union_id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getGkidno() {
            return gkidno;
        }

        public void setGkidno(int gkidno) {
            this.gkidno = gkidno;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getWechat_open_id() {
            return wechat_open_id;
        }

        public void setWechat_open_id(String wechat_open_id) {
            this.wechat_open_id = wechat_open_id;
        }

        public String getUnion_id() {
            return union_id;
        }

        public void setUnion_id(String union_id) {
            this.union_id = union_id;
        }
    }

    /**
     * gender is "M" or "F"; birthday is in milliseconds.
     */
    public static class ChildBean {

        private String id;
        private String parent_id;
        private String english_name;
        private String gender;
        private String avatar;
        /**
         * A birthday that is never set is 0, and ChildProfile.ChildBean.getDefaultIfNone treats 0
         * or less as unset.
         */
        private long birthday;
        private String school_age;
        /**
         * level is a String here but an int in CourseTemplateReq, and ChildProfile.ChildBean has
         * no level at all, so level is carried only by this bean.
         */
        private String level;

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

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }
    }
}
