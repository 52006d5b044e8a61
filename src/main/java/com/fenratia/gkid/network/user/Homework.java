/*
 * Holds one homework record: the course order number, a creation time, and two lists of URL
 * holders, one for the answers and one for the child's solutions. Every class here implements
 * Serializable, so the whole object graph can be written into an Intent extra.
 */
package com.fenratia.gkid.network.user;

import java.io.Serializable;
import java.util.List;

/**
 * created_time is in milliseconds. Serializable: AnswerActivity receives it as an Intent extra.
 */
public class Homework implements Serializable {

    private int course_order;
    /**
     * A long is needed because a millisecond count passes int's limit of 2,147,483,647 after about
     * 25 days.
     */
    private long created_time;
    private List<Answer> answers;
    private List<Solutions> child_solutions;

    public int getCourse_order() {
        return course_order;
    }

    public void setCourse_order(int course_order) {
        this.course_order = course_order;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public List<Solutions> getChild_solutions() {
        return child_solutions;
    }

    public void setChild_solutions(List<Solutions> child_solutions) {
        this.child_solutions = child_solutions;
    }

    /**
     * Answer and Solutions must stay Serializable; a list element that is not serializable would
     * make writing the Homework into an Intent fail.
     */
    public static class Answer implements Serializable {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class Solutions implements Serializable {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
