/*
 * Declares a class holding no fields, built only by its public no-argument constructor.
 */
package com.fenratia.gkid.ui.me.mall;

public class ShowerSharedEvent {
    public ShowerSharedEvent() {
    }
}
