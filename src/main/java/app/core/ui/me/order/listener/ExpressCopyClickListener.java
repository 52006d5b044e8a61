/*
 * Copies the tracking number shown in the delivery header to the clipboard as plain text and
 * confirms with a toast, doing nothing when none is shown.
 */
package app.core.ui.me.order.listener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.me.order.ExpressAdapter;

/**
 * The copy button of the delivery header: puts the tracking number on the clipboard.
 */
public class ExpressCopyClickListener implements View.OnClickListener {

    private final ViewGroup parent;
    private final ExpressAdapter.HeaderHolder headerHolder;

    public ExpressCopyClickListener(ViewGroup parent, ExpressAdapter.HeaderHolder headerHolder) {
        this.parent = parent;
        this.headerHolder = headerHolder;
    }

    @Override
    public void onClick(View v) {
        // The text is read at click time, not at construction, so a number bound to the holder
        // later is still copied.
        CharSequence trackNumber = headerHolder.trackNumberText.getText();
        // Nothing to copy before a tracking number is shown.
        if (TextUtils.isEmpty(trackNumber)) {
            return;
        }
        Context context = parent.getContext();
        // The clipboard service comes from the parent view's context, while the toast uses the
        // application context.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", trackNumber));
        Toast.makeText(context.getApplicationContext(), R.string.text_copy_tip, Toast.LENGTH_SHORT).show();
    }
}
