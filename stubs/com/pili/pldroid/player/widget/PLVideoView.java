// Stand-in for PLDroidPlayer's PLVideoView (com.pili.pldroid.player.widget), which no registry serves:
// Android's VideoView with looping and the PLDroidPlayer listeners.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;

public class PLVideoView extends VideoView {
    private boolean looping;
    private long prepareStartMillis;
    private PLOnPreparedListener onPreparedListener;
    private PLOnErrorListener onErrorListener;

    public PLVideoView(Context context) {
        this(context, null);
    }

    /**
     * The constructor takes VideoView's own prepared and error listeners to apply looping and
     * forward to the PLDroidPlayer ones; replacing them through VideoView's setters stops both.
     */
    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(mp -> {
            mp.setLooping(looping);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStartMillis));
            }
        });
        super.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError(what));
    }

    /** Takes effect when the next video is prepared. */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        prepareStartMillis = SystemClock.elapsedRealtime();
        super.setVideoPath(path);
    }
}
