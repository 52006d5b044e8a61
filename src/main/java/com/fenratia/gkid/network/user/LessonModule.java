/*
 * Models one lesson read from JSON, with its sub-modules kept in subs, and answers lookups over
 * that list. Lookups by type go through getModule, which scans subs in list order and returns the
 * first module whose course_type equals the given string. Lookups by id go through
 * getModuleFromId, and getNextCourse and haveNextUndoneCourse build on it to step to the following
 * entry by list position. After reading, the app changes only a module's enabled and done flags,
 * its type and its user_course_id. Both classes are Serializable, so every field type they hold
 * must stay serializable too.
 */
package com.fenratia.gkid.network.user;

import java.io.Serializable;
import java.util.List;

/**
 * Lesson entry holding its sub-modules in subs. When Gson reads this class, each field name is the
 * JSON key, so renaming a field silently drops its value. Serializable: the Unity screens receive it
 * as the "lessonModule" Intent extra.
 */
public class LessonModule implements Serializable {

  /**
   * Fields status through scheduled_at carry the same names and types as those in Schedule, except
   * that this class adds thumbnail and has no rate.
   */
  private String status;
  private boolean is_reviewed;
  private boolean is_course_generated;
  private String name;
  private String level;
  private int purchase_expire_id;
  private String review_schedule_id;
  private String course_type;
  private String thumbnail;
  private String updated_time;
  private String general_course_id;
  private String user_course_id;
  private String created_time;
  private String child_id;
  private String id;
  private int course_order;
  private long scheduled_at;
  /**
   * Has no setter, so only deserialization fills it. When the data lacks it the field stays null,
   * and every lookup method below iterates it without a null check.
   */
  private List<Module> subs;
  private List<String> keywords;

  /**
   * Each of these six shortcuts hands a fixed course_type to getModule, so each returns null when
   * subs has no module of that type.
   */
  public Module getWord() {
    return getModule("reading-word");
  }

  public Module getPicture() {
    return getModule("reading-picture");
  }

  public Module getReport() {
    return getModule("report");
  }

  public Module getHomework() {
    return getModule("homework");
  }

  public Module getVideo() {
    return getModule("video");
  }

  public Module getQuiz() {
    return getModule("quiz");
  }

  /**
   * With two modules of the same type, the earlier one in subs wins. equals is called on each
   * module's course_type, so that value must be non-null for every module checked before a match.
   * A null type just matches nothing and gives null, since equals(null) is false.
   */
  public Module getModule(String type) {
    for (Module module : subs) {
      if (module.getCourse_type().equals(type)) {
        return module;
      }
    }
    return null;
  }

  /**
   * The sub-module whose user_course_id equals userCourseId, or null when none does.
   */
  public Module getModuleFromId(String userCourseId) {
    for (Module module : subs) {
      // The comparison runs from the argument's side, so a module with a null user_course_id is
      // simply skipped, and a null argument matches nothing and gives null.
      if (userCourseId != null && userCourseId.equals(module.getUser_course_id())) {
        return module;
      }
    }
    return null;
  }

  /**
   * The sub-module that follows the one with userCourseId in subs, or null when that one is the
   * last or is not there.
   */
  public Module getNextCourse(String userCourseId) {
    // Looks up the exact object first, because indexOf below needs the element itself.
    Module current = getModuleFromId(userCourseId);
    if (current == null) {
      return null;
    }
    // Module does not override equals, so indexOf matches by identity and finds current's own
    // position. Example: with three modules and current at index 2, next is 3, which is not below
    // size 3, so the method returns null. With current at index 0 it returns the module at index
    // 1.
    int next = subs.indexOf(current) + 1;
    return next < subs.size() ? subs.get(next) : null;
  }

  /**
   * The next sub-module (getNextCourse) while it is not done yet, otherwise null.
   */
  public Module haveNextUndoneCourse(String userCourseId) {
    Module next = getNextCourse(userCourseId);
    // A next module that is already done gives null, the same result as having no next module, so
    // callers cannot tell the two cases apart.
    return next != null && !next.isIs_done() ? next : null;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public boolean isIs_reviewed() {
    return is_reviewed;
  }

  public void setIs_reviewed(boolean is_reviewed) {
    this.is_reviewed = is_reviewed;
  }

  public boolean isIs_course_generated() {
    return is_course_generated;
  }

  public void setIs_course_generated(boolean is_course_generated) {
    this.is_course_generated = is_course_generated;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getLevel() {
    return level;
  }

  public void setLevel(String level) {
    this.level = level;
  }

  public int getPurchase_expire_id() {
    return purchase_expire_id;
  }

  public void setPurchase_expire_id(int purchase_expire_id) {
    this.purchase_expire_id = purchase_expire_id;
  }

  public String getReview_schedule_id() {
    return review_schedule_id;
  }

  public void setReview_schedule_id(String review_schedule_id) {
    this.review_schedule_id = review_schedule_id;
  }

  public String getCourse_type() {
    return course_type;
  }

  public void setCourse_type(String course_type) {
    this.course_type = course_type;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  public String getUpdated_time() {
    return updated_time;
  }

  public void setUpdated_time(String updated_time) {
    this.updated_time = updated_time;
  }

  public String getGeneral_course_id() {
    return general_course_id;
  }

  public void setGeneral_course_id(String general_course_id) {
    this.general_course_id = general_course_id;
  }

  public String getUser_course_id() {
    return user_course_id;
  }

  public void setUser_course_id(String user_course_id) {
    this.user_course_id = user_course_id;
  }

  public String getCreated_time() {
    return created_time;
  }

  public void setCreated_time(String created_time) {
    this.created_time = created_time;
  }

  public String getChild_id() {
    return child_id;
  }

  public void setChild_id(String child_id) {
    this.child_id = child_id;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getCourse_order() {
    return course_order;
  }

  public void setCourse_order(int course_order) {
    this.course_order = course_order;
  }

  public long getScheduled_at() {
    return scheduled_at;
  }

  public void setScheduled_at(long scheduled_at) {
    this.scheduled_at = scheduled_at;
  }

  /**
   * Returns the field itself, so any change a caller makes to this list shows up in every later
   * lookup.
   */
  public List<Module> getSubs() {
    return subs;
  }

  public List<String> getKeywords() {
    return keywords;
  }

  public void setKeywords(List<String> keywords) {
    this.keywords = keywords;
  }

  /**
   * Sub-module of a lesson. Only is_enabled, is_done, course_type and user_course_id can be changed
   * after construction. Every other field has only a getter and comes from deserialization.
   */
  public static class Module implements Serializable {

    private String parent_id;
    private String level;
    private String url;
    private String user_course_id;
    private String course_json;
    private String version;
    private String created_time;
    private String updated_time;
    private String id;
    /**
     * Server-given order. getNextCourse steps by position in subs and never reads this value.
     */
    private int order;
    private int count;
    private int duration;
    private String report_id;
    private String report_url;
    private double rate;
    private String status;
    private boolean is_reviewed;
    private String course_type;
    private String teacher_name;
    private String name;
    private int session_num;
    private List<String> keywords;
    private String thumbnail;
    private boolean is_enabled;
    public void setIs_enabled(boolean enabled) {
      is_enabled = enabled;
    }
    /**
     * haveNextUndoneCourse reads this flag, so setting it true on a module makes that lookup
     * return null for it.
     */
    private boolean is_done;
    public void setIs_done(boolean done) {
      is_done = done;
    }

    public boolean isIs_enabled() {
      return is_enabled;
    }

    public boolean isIs_done() {
      return is_done;
    }

    public String getCourse_type() {
      return course_type;
    }

    /**
     * Returns this module, so that setters can be chained.
     */
    public Module setCourse_type(String course_type) {
      this.course_type = course_type;
      return this;
    }

    public int getCount() {
      return count;
    }

    public String getReport_id() {
      return report_id;
    }

    public String getReport_url() {
      return report_url;
    }

    public double getRate() {
      return rate;
    }

    public String getStatus() {
      return status;
    }

    public boolean isIs_reviewed() {
      return is_reviewed;
    }

    public String getTeacher_name() {
      return teacher_name;
    }

    public String getName() {
      return name;
    }

    public int getSession_num() {
      return session_num;
    }

    public String getLevel() {
      return level;
    }

    public String getUrl() {
      return url;
    }

    public int getDuration() {
      return duration;
    }

    public String getId() {
      return id;
    }

    public int getOrder() {
      return order;
    }

    public String getUser_course_id() {
      return user_course_id;
    }

    /**
     * Also returns this for chaining. Changing the value changes which module getModuleFromId and
     * the next-course lookups find.
     */
    public Module setUser_course_id(String user_course_id) {
      this.user_course_id = user_course_id;
      return this;
    }

    public String getCourse_json() {
      return course_json;
    }

    public String getParent_id() {
      return parent_id;
    }

    public String getVersion() {
      return version;
    }

    public String getCreated_time() {
      return created_time;
    }

    public String getUpdated_time() {
      return updated_time;
    }

    public String getThumbnail() {
      return thumbnail;
    }

    public List<String> getKeywords() {
      return keywords;
    }
  }
}
