/*
 * Holds two lists of templates with the same CustomBean shape, predefined and custom, plus an
 * ActivatedBean that names one template id. Nothing here links that id to a list entry;
 * template_id and CustomBean.id are both strings, so a caller can compare them with equals.
 */
package com.fenratia.gkid.network.user;

import java.util.List;

public class CourseTemplateRsp {

    private List<CustomBean> predefined;
    private List<CustomBean> custom;
    private ActivatedBean activated;

    public List<CustomBean> getPredefined() {
        return predefined;
    }

    public void setPredefined(List<CustomBean> predefined) {
        this.predefined = predefined;
    }

    public List<CustomBean> getCustom() {
        return custom;
    }

    public void setCustom(List<CustomBean> custom) {
        this.custom = custom;
    }

    public ActivatedBean getActivated() {
        return activated;
    }

    public void setActivated(ActivatedBean activated) {
        this.activated = activated;
    }

    /**
     * sessions is a comma-separated list of session names.
     */
    public static class CustomBean {

        private String id;
        /**
         * Nothing here splits the list: String.split(",") gives 2 names for "a,b", but for "" it
         * gives 1 empty name.
         */
        private String sessions;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSessions() {
            return sessions;
        }

        public void setSessions(String sessions) {
            this.sessions = sessions;
        }
    }

    public static class ActivatedBean {

        private String template_id;

        public String getTemplate_id() {
            return template_id;
        }

        public void setTemplate_id(String template_id) {
            this.template_id = template_id;
        }
    }
}
