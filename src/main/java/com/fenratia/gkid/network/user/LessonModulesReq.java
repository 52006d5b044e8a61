package com.fenratia.gkid.network.user;

public class LessonModulesReq {

    private String schedule_id;
    private String[] supported_modules;
    /**
     * The app version asking, so that the server can leave out modules it cannot play.
     */
    private String version;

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

    public LessonModulesReq setVersion(String version) {
        this.version = version;
        return this;
    }
}
