/*
 * Declares an empty class with no fields or methods, so any use of it rests on its type alone.
 */
package com.fenratia.gkid.ui.course;

public class ScrollBottomEvent {
}
