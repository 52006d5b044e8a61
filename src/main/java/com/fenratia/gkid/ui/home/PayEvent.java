/*
 * Declares an empty class with no declared fields or methods.
 */
package com.fenratia.gkid.ui.home;

public class PayEvent {
}
