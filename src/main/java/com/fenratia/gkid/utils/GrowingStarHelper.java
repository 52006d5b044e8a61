/*
 * Keeps one GillyStarRsp as JSON under key "val" in the private preferences file "star": save
 * writes it with Gson, get reads it back through JsonUtils, and clear removes it. saveAndSync only
 * adds a StarSyncFunction map step, which runs for each emitted item once the returned Observable
 * is subscribed.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenratia.gkid.utils.JsonUtils;
import shared.rx.user.star.StarSyncFunction;

import com.fenratia.gkid.network.user.GillyStarRsp;
import com.google.gson.Gson;

import io.reactivex.Observable;

public class GrowingStarHelper {
    private static final String STORE_NAME = "star";

    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }

    public static GillyStarRsp get(Context context) {
        // Returns null for a null context or when nothing has been saved.
        if (context == null) return null;
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        String json = sp.getString("val", null);
        if (json == null) return null;
        return JsonUtils.fromJson(json, GillyStarRsp.class);
    }

    public static void save(Context context, GillyStarRsp gillyStar) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("val", new Gson().toJson(gillyStar));
        editor.apply();
    }

    public static Observable<GillyStarRsp> saveAndSync(Context context, Observable<GillyStarRsp> observable){
        return observable.map(new StarSyncFunction(context));
    }
}
