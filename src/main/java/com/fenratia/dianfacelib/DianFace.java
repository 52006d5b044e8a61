/*
 * Wraps static calls into the native dianface library, which loads once when the class first
 * initialises.
 */
package com.fenratia.dianfacelib;

public class DianFace {
    public native static int init(String modeFile, int cpuThreadNum, boolean useVulkanCompute, boolean useUnionFace);

    public native static int[] run(byte[] input, int width, int height, int channel);

    static {
        System.loadLibrary("dianface");
    }
}
