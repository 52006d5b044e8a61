/*
 * Event class with no fields; an instance conveys nothing beyond its type.
 */
package com.fenratia.gkid.ui.course;

public class CourseTabClickEvent {
}
