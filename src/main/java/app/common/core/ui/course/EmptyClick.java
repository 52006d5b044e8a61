package app.common.core.ui.course;

import android.view.View;

/**
 * Today is already punched: the button keeps its click (so the row does not react) and does nothing.
 */
public class EmptyClick implements View.OnClickListener {
    public static final EmptyClick INSTANCE = new EmptyClick();

    @Override
    public void onClick(View v) {
    }
}
