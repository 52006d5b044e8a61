/*
 * A VideoView that tells an optional listener about start and pause calls, each time after the
 * base VideoView has already acted.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    /**
     * Stays null until setCustomListener is called; the overrides check for null, so playback
     * works with no listener.
     */
    private CustomVideoViewListener mListener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setCustomListener(CustomVideoViewListener listener) {
        mListener = listener;
    }

    @Override
    public void pause() {
        super.pause();
        if(null != mListener) {
            mListener.onPause();
        }
    }

    @Override
    public void start() {
        super.start();
        if(null != mListener) {
            mListener.onPlay();
        }
    }

    public interface CustomVideoViewListener{
        void onPause();
        void onPlay();
    }

}
