package com.fenratia.gkid.ui.main;

/**
 * Asks MainActivity to show a tab: 0 home, 1 course.
 */
public class SwitchTabEvent {
    public int tab;

    public SwitchTabEvent(int tab) {
        this.tab = tab;
    }
}
