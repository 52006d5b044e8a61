package com.fenratia.gkid.ui.callbacks;

import android.content.Context;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

/**
 * A failed like/unlike only shows the error; the thumb flag stays as it was.
 */
public class ThumbErrorConsumer implements Consumer<Throwable> {
    private final Context context;

    public ThumbErrorConsumer(Context context) {
        this.context = context;
    }

    @Override
    public void accept(Throwable throwable) {
        Toast.makeText(context.getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
