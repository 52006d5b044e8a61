/*
 * Shows the Throwable's message in a short toast, using the Context given at construction, when a
 * punch stream fails.
 */
package app.common.core.ui.course;

import android.content.Context;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

/**
 * A failed punch shows the error message.
 */
public class PunchErrorConsumer implements Consumer<Throwable> {
    private final Context context;

    public PunchErrorConsumer(Context context) {
        this.context = context;
    }

    @Override
    public void accept(Throwable throwable) {
        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
