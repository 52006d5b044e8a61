/*
 * Maps a lesson module's course type to a comma-led suffix string. Some video and song types also
 * switch on the module's done flag. Types not listed produce an empty string.
 */
package com.fenratia.gkid.utils;

import com.fenratia.gkid.network.user.LessonModule;

public class UnityUriUtils {
    
    public static String getModelSuffix(LessonModule.Module module) {
        String type = module.getCourse_type();

        if ("reading-word".equals(type) ||
                "reading-picture".equals(type) ||
                "reading-alphabet".equals(type)) {
            return ",1";
        } else if ("reading-quiz".equals(type)) {
            return ",3";
        } else if ("reading-video".equals(type)) {
            // A finished module gets the suffix ending ",0"; an unfinished one gets ",3".
            if (module.isIs_done()) {
                return ",4," + 0;
            } else {
                return ",4," + 3;
            }
        } else if ("reading-video-v2".equals(type)) {
            if (module.isIs_done()) {
                return ",7," + "0,0";
            } else {
                return ",7," + "5,1";
            }
        } else if ("reading-song".equals(type)) {
            if (module.isIs_done()) {
                return ",7," + "0,0";
            } else {
                return ",7," + "5,1";
            }
        } else if ("playground".equals(type)) {
            return ",6";
        } else if ("reading-quiz-v2".equals(type)) {
            return ",8";
        }

        // Reached for any unlisted type and for a null type, because each comparison calls equals
        // on the literal.
        return "";
    }
}
