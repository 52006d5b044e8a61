/*
 * Carries one int volume, set at construction and read through getVolume.
 */
package com.fenratia.gkid.ui.course.moments;

public class MomentsVolumeEvent {
	private int volume;

	public MomentsVolumeEvent(int volume) {
		this.volume = volume;
	}

	public int getVolume() {
		return volume;
	}
}
