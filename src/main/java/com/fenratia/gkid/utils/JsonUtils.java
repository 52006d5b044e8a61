/*
 * Every method is static and stateless. Many are aliases that forward to another: launchActivity
 * to startActivity, inflateView to inflate, joinText to newBuilderWith, and showErrorToast and
 * handleThrowable to showError. A change to the target therefore reaches each of its aliases.
 */
package com.fenratia.gkid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;

/**
 * Small static helpers shared by the screens: JSON to bean, starting an activity, inflating a
 * list item, StringBuilders that start with a given text, and showing a failed request's message.
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> clazz) {
        // A new Gson is built on each call; null json gives null, and malformed json throws Gson's
        // JsonSyntaxException.
        return new Gson().fromJson(json, clazz);
    }

    public static void startActivity(Activity activity, Class<?> clazz) {
        activity.startActivity(new Intent(activity, clazz));
    }

    public static void launchActivity(Activity activity, Class<?> clazz) {
        startActivity(activity, clazz);
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        // parent only supplies the Context. root and attachToRoot behave as in
        // LayoutInflater.inflate: with attachToRoot true the result is root itself, and with false
        // root only provides LayoutParams.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static View inflateView(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return inflate(parent, layoutId, root, attachToRoot);
    }

    /**
     * A null start makes the StringBuilder constructor throw NullPointerException; the builders
     * below share this.
     */
    public static StringBuilder newStringBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder stringBuilderOf(String start) {
        return new StringBuilder(start);
    }

    /**
     * Returns a plain StringBuilder like the others, with no spans.
     */
    public static StringBuilder spannable(String start) {
        return new StringBuilder(start);
    }

    /**
     * The builder holds first followed by second, e.g. ("a", "\n") gives "a\n".
     */
    public static StringBuilder newBuilderWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder joinText(String first, String second) {
        return newBuilderWith(first, second);
    }

    public static String addPrefix(String prefix, String text) {
        // String concatenation, so a null prefix or text is written as "null".
        return prefix + text;
    }

    /**
     * Toasts the throwable's message; duration is a Toast duration (0 = Toast.LENGTH_SHORT).
     */
    public static void showError(Throwable throwable, Context context, int duration) {
        // Toast.makeText needs a thread with a Looper, such as the main thread; duration 1 is
        // Toast.LENGTH_LONG.
        Toast.makeText(context, throwable.getMessage(), duration).show();
    }

    public static void showErrorToast(Throwable throwable, Context context, int duration) {
        showError(throwable, context, duration);
    }

    public static void handleThrowable(Throwable throwable, Context context, int duration) {
        showError(throwable, context, duration);
    }
}
