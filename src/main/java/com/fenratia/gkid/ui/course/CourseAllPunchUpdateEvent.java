package com.fenratia.gkid.ui.course;

/**
 * 点卡更新
 * 全部
 * 弹窗
 */
public class CourseAllPunchUpdateEvent {
}
