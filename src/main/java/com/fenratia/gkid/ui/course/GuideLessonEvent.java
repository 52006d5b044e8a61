package com.fenratia.gkid.ui.course;

/**
 * 课前准备数据
 */
public class GuideLessonEvent {
}
