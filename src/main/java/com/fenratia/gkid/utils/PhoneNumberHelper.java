/*
 * Keeps the last entered phone number in the private SharedPreferences file "phone" under the key
 * "numeric".
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenratia.gkid.App;

import org.jetbrains.annotations.NotNull;

public class PhoneNumberHelper {

    private static final String STORE_NAME = "phone";

    public static void save(@NotNull String phoneNumber) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("numeric", phoneNumber);
        // apply writes asynchronously, so the value is readable in memory at once but may not be
        // on disk yet.
        editor.apply();
    }

    public static String getLastPhoneNumber() {
        SharedPreferences sp = App.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // Returns "" when nothing has been saved.
        String numeric = sp.getString("numeric", "");
        return numeric;
    }

    public static void clear() {
        // Clears the whole "phone" preferences file, not just the number key.
        App.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
