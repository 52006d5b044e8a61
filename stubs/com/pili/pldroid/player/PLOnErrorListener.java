// Stand-in for PLDroidPlayer's PLOnErrorListener (com.pili.pldroid.player), which no registry serves.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    /** errorCode: the "what" of Android's MediaPlayer error. Returns true when the error is handled. */
    boolean onError(int errorCode);
}
