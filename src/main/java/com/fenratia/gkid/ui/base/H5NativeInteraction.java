/*
 * Turns a JSON message from web content into a native screen launch. parse() deserializes the body
 * with Gson into action, Android_page and Android_param, and acts only on the action "jump" in any
 * case. jump() loads the named class as an Activity subclass and copies each parameter into the
 * intent as a Serializable extra. For each declared field of that class whose name matches a
 * parameter key, it rebuilds the value as the field's type and stores it under the same key.
 * jumpTest() runs the same steps with a fixed parameter set.
 */
package com.fenratia.gkid.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenratia.gkid.App;
import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class H5NativeInteraction{
    private static final String TAG = "H5NativeInteraction";

    private String action;
    /**
     * Field names match the JSON keys exactly, because Gson maps fields by name.
     */
    private String Android_page;
    private Map<String, Object> Android_param;

    public static void parse(Context context, String body) {
        Log.d(TAG, body);
        try {
            H5NativeInteraction interaction = new Gson().fromJson(body, H5NativeInteraction.class);

            // A missing action, a null or empty body, or malformed JSON ends in an exception that
            // the catch below logs, so nothing is launched.
            if (interaction.action.equalsIgnoreCase("jump")) {
                jump(interaction);
            }

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Runs jump's steps on fixed data, but starts the screen from the application context. It
     * loads the class with static initialization and no check that it is an Activity.
     */
    public static void jumpTest() {
        try {
            H5NativeInteraction interaction = new H5NativeInteraction();
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("courseType", "trial-reading");
            param.put("courseBean", new Gson().fromJson("{\"description\":\"2020年1月1日开课，丰富随材包邮，打卡四次全额返还学费\",\"detail_url\":\"https://www-testfulllink.learnapp.example/app/inner/trial.html\",\"episode\":\"第9期\",\"name\":\"LearnApp英语体验课\",\"price\":\"¥9.9\",\"type\":\"trial-reading\"}", HashMap.class));
            param.put("url", "https://www-testfulllink.learnapp.example/app/inner/trial.html");
            param.put("title", "hahah");

            interaction.setAndroid_param(param);
            interaction.setAndroid_page("com.fenratia.gkid.ui.home.PurchaseActivity");

            Class<?> SecondActivity = null;
            SecondActivity = Class.forName(interaction.getAndroid_page());
            Intent intent = new Intent(App.getInstance(), SecondActivity);

            Log.d(TAG, "jump");
            for (String key : interaction.getAndroid_param().keySet()) {
                intent.putExtra(key, (Serializable) interaction.getAndroid_param().get(key));
            }

            Field[] fields = SecondActivity.getDeclaredFields();
            for (Field f : fields) {
                Serializable subobject = null;
                Log.d(TAG, "field: " + f.getName() + ", class: " + f.getType());

                Object obj = interaction.getAndroid_param().get(f.getName());
                if (obj != null) {
                    Log.d(TAG, "1");
                    String json = new Gson().toJson(obj);

                    Log.d(TAG, "2 " + json);
                    subobject = (Serializable) new Gson().fromJson(json, f.getType());

                    intent.putExtra(f.getName(), subobject);
                    Log.d(TAG, f.getName() + ", object type: " + subobject.getClass());
                }
            }

            App.getInstance().startActivity(intent);

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    public static class TestClass implements Serializable {
        public String field1;
        public int field2;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAndroid_page() {
        return Android_page;
    }

    public void setAndroid_page(String android_page) {
        Android_page = android_page;
    }

    public Map<String, Object> getAndroid_param() {
        return Android_param;
    }

    public void setAndroid_param(Map<String, Object> android_param) {
        Android_param = android_param;
    }

    public static void jump(H5NativeInteraction interaction) {
        try {
            Class<?> SecondActivity = null;

            // only a screen: a class that is none is refused before its static code runs
            SecondActivity = Class.forName(interaction.getAndroid_page(), false,
                    H5NativeInteraction.class.getClassLoader()).asSubclass(Activity.class);//指定包名和类名

            Intent intent = new Intent(App.getInstance(), SecondActivity);

            Log.d(TAG, "jump");
            // First pass: every parameter goes in as is. A null parameter map, or a value the
            // Serializable cast rejects, throws and aborts the jump.
            for (String key : interaction.getAndroid_param().keySet()) {
                Serializable sub = (Serializable) interaction.getAndroid_param().get(key);
                intent.putExtra(key, sub);
                Log.d(TAG, "key: " + key + ",value: " + sub);
            }

            // Second pass: only fields the target class declares itself, not inherited ones, are
            // matched by name. For example, a key "courseBean" holding a JSON object, matched
            // against a bean-typed field, is round-tripped through toJson and fromJson into that
            // bean type. It then replaces the raw map put in the first pass, and a field type that
            // is not Serializable makes the cast throw.
            Field[] fields = SecondActivity.getDeclaredFields();
            for (Field f : fields) {
                Serializable subobject = null;

                Object obj = interaction.getAndroid_param().get(f.getName());
                if (obj != null) {
                    String json = new Gson().toJson(obj);
                    subobject = (Serializable) new Gson().fromJson(json, f.getType());

                    intent.putExtra(f.getName(), subobject);
                    Log.d(TAG, f.getName() + ", object type: " + subobject.getClass());
                }
            }

            // Started from the current top activity, so no NEW_TASK flag is needed. With no
            // activity on top, the jump is dropped without a log.
            final Activity activity = App.getInstance().topActivity;
            if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }
}
