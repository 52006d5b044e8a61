package com.fenratia.gkid.network.user;

public class LessonModulesReq {

    private String schedule_id;
    private String[] supported_modules;

    public LessonModulesReq(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    /**
     * Stores the varargs array as given and returns this for chaining. Calling it with no
     * arguments stores an empty array; never calling it leaves the field null.
     */
    public LessonModulesReq setSupported(String... modules) {
        supported_modules = modules;
        return this;
    }
}
