/*
 * Declares two enum constants, ALL and CLASS, with ordinals 0 and 1.
 */
package com.fenratia.gkid.ui.course.moments;

public enum  VideoType {
    ALL,
    CLASS
}
