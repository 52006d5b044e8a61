/*
 * Carries one boolean showOrder flag, set at construction and kept in a public field.
 */
package com.fenratia.gkid.ui.me.mall;

public class ExcangeFinishEvent {

    public boolean showOrder;

    public ExcangeFinishEvent(boolean showOrder) {
        this.showOrder = showOrder;
    }
}
