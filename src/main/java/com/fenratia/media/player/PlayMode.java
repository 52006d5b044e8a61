package com.fenratia.media.player;

/**
 * How the FM player goes on when a song ends (Player.onCompletion): LIST stops after the last
 * song, LOOP starts the list again, SINGLE repeats the song. Stored by name() in fm.xml.
 */
public enum PlayMode {
    LIST,
    LOOP,
    SINGLE;

    public static PlayMode getDefault() {
        return LOOP;
    }

    /**
     * The mode button switches between the two modes it shows: list loop and single loop.
     */
    public static PlayMode switchNextMode(PlayMode current) {
        return current == SINGLE ? LOOP : SINGLE;
    }
}
