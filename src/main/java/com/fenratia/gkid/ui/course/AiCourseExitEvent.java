/*
 * Empty event class with no fields, so only its type carries meaning.
 */
package com.fenratia.gkid.ui.course;

public class AiCourseExitEvent {
}
