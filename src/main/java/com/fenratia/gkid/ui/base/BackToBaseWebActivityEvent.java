/*
 * Declares an empty class whose instances carry no fields or data.
 */
package com.fenratia.gkid.ui.base;

public class BackToBaseWebActivityEvent {
}
