/*
 * Title bar with a back button and a tappable title that opens a drop-down list of strings. The
 * list sits in a PopupWindow below the back button, built once in initView, with an inner
 * BaseAdapter that reads the current data list and colors the selected index blue. Tapping the
 * title opens or closes the popup. Choosing an item closes it, records the position as the
 * selection and forwards the click. An arrow icon turns half a circle on opening and turns back on
 * closing.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenratia.gkid.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SelectableTitleBar extends ConstraintLayout {

    private List<String> data = new ArrayList<>();
    /**
     * Position of the selected item, or -1 when nothing is selected; setData resets it to 0 for a
     * non-empty list.
     */
    private int index = -1;

    private PopupWindow pop;
    private AdapterView.OnItemClickListener itemClickListener;
    private View.OnClickListener backListener;

    private ImageView iv_back;
    private ImageView iv_status;
    private TextView tv_title;

    private Adapter adapter;

    public SelectableTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public SelectableTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectableTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_selectable_toolbar, this);
        iv_back = findViewById(R.id.iv_back);
        iv_status = findViewById(R.id.iv_status);
        tv_title = findViewById(R.id.tv_title);
        // Inflated without a parent because it becomes the popup's content rather than part of
        // this layout.
        View contentView = inflate(context, R.layout.layout_selectable_toolbar_dialog, null);
        LinearLayout ll_content = contentView.findViewById(R.id.ll_content);
        ListView lv_content = contentView.findViewById(R.id.lv_content);
        lv_content.setDivider(null);
        adapter = new Adapter();
        lv_content.setAdapter(adapter);
        // The popup fills the screen and is not focusable, so it does not take keyboard focus from
        // the window underneath.
        pop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        pop.setFocusable(false);
        pop.setTouchable(true);
        lv_content.setOnItemClickListener((parent, view, position, id) -> {
            // The index is stored before the listener runs, so getSelectedItem called from inside
            // the callback already returns the tapped item.
            dismiss();
            index = position;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });

        // Taps that reach the outer container rather than a list row close the popup.
        ll_content.setOnClickListener(v -> dismiss());

        iv_back.setOnClickListener(v -> {
            if (backListener != null) {
                backListener.onClick(v);
            }
        });

        tv_title.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
            } else {
                showChooseDialog();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open popup and consumes the key; otherwise default handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowing()) {
                dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void dismiss() {
        if (pop.isShowing()) {
            // Starts at 180 degrees, where the opening animation left the arrow. With fillAfter
            // the arrow rests at 360, pointing the original way.
            RotateAnimation animation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(200);
            animation.setFillAfter(true);
            iv_status.startAnimation(animation);
            pop.dismiss();
        }
    }

    public boolean isShowing() {
        return pop.isShowing();
    }

    public void showChooseDialog() {
        // Refreshes the rows so the highlight follows the current index.
        adapter.notifyDataSetChanged();
        RotateAnimation animation = new RotateAnimation(0f, 179f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        // fillAfter keeps the arrow turned for as long as the popup stays open.
        animation.setFillAfter(true);
        iv_status.startAnimation(animation);
        // On API levels above 23 the popup height is limited to the screen height below the back
        // button. For example, a 1920 px screen with the button's bottom at 200 gives 1720 px.
        if (Build.VERSION.SDK_INT > 23) {
            Rect rect = new Rect();
            iv_back.getGlobalVisibleRect(rect);
            int pop_height = iv_back.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            pop.setHeight(pop_height);
        }
        pop.showAsDropDown(iv_back);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setData(@NotNull List<String> data) {
        // Each new list resets the selection to its first item, or to -1 when it is empty. The
        // list is kept by reference, so the adapter reads it directly.
        index = data.isEmpty() ? -1 : 0;
        this.data = data;
        adapter.notifyDataSetChanged();
    }

    public void setBackListener(OnClickListener backListener) {
        this.backListener = backListener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public String getSelectedItem(){
        // An empty list returns an empty string instead of indexing with -1.
        if (data.isEmpty()) {
            return "";
        } else {
            return data.get(index);
        }
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                // Rows are inflated once and reused through convertView; the holder stored in the
                // tag saves repeated findViewById calls.
                convertView = LinearLayout.inflate(parent.getContext(), R.layout.item_selectable, null);
                holder.titleView = convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Opaque blue marks the selected row and opaque black the rest.
            holder.titleView.setTextColor(position == index ? 0xFF00B0FF : 0xFF000000);
            holder.titleView.setText(getItem(position));
            return convertView;
        }
    }

    class Holder {
        TextView titleView;
    }
}
