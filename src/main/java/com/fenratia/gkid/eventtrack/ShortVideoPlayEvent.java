package com.fenratia.gkid.eventtrack;

import com.fenratia.gkid.ui.base.BaseEvent;

/**
 * A short video started playing: its url and video_type (e.g. "class").
 */
public class ShortVideoPlayEvent extends BaseEvent {
    private String url;
    private String video_type;

    public ShortVideoPlayEvent(String url, String video_type) {
        this.url = url;
        this.video_type = video_type;
    }
}
