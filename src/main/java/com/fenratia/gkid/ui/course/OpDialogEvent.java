package com.fenratia.gkid.ui.course;

/**
 * Posted when the op diamond dialog is closed or its diamond claimed; action says which dialog
 * action was taken, data carries what goes with it (may be null).
 */
public class OpDialogEvent {
    public static final int DIALOG_ACTION_GET_DIAMOND = 1;

    public int action;
    public Object data;

    public OpDialogEvent(int action, Object data) {
        this.action = action;
        this.data = data;
    }
}
