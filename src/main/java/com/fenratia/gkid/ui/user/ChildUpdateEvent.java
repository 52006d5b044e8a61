/*
 * Empty class with no fields or methods; carries no data.
 */
package com.fenratia.gkid.ui.user;

public class ChildUpdateEvent {
}
