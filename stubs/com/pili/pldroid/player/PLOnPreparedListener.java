// Stand-in for PLDroidPlayer's PLOnPreparedListener (com.pili.pldroid.player), which no registry serves.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    /** preparedTime: milliseconds from setting the source to being ready. */
    void onPrepared(int preparedTime);
}
