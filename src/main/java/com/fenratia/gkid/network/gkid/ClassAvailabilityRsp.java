package com.fenratia.gkid.network.gkid;

/**
 * Reply of gkids/class_availability; no caller reads it yet.
 */
public class ClassAvailabilityRsp {
}
