/*
 * A title bar with a back icon, a title and a switch control; tapping the switch opens a
 * full-screen popup list of strings below the back icon. Tapping a row closes the popup, stores
 * its position as the selection and passes the click on to an optional listener. The outer data
 * list and index are shared with the inner Adapter, which reads them on each redraw. Call setData
 * to fill the list and reset the selection.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkiduibase.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 可下拉选择条2
 */
public class SelectableTitleBar2 extends ConstraintLayout {

  private TextView            tv_title;
  private TextView            tv_switch;
  private ImageView           iv_back;
  private AdapterView.OnItemClickListener itemClickListener;
  private View.OnClickListener backListener;
  /**
   * Created once in initView and reused for every show and dismiss.
   */
  private PopupWindow         pop;
  private Adapter             adapter;
  /**
   * setData replaces this reference with the caller's list rather than copying it.
   */
  private List<String>        data  = new ArrayList<>();
  /**
   * -1 means nothing is selected; it is 0 after a non-empty setData, then the position of the last
   * tapped row.
   */
  private int                 index = -1;


  public SelectableTitleBar2(Context context) {
    super(context);
    initView(context);
  }

  public SelectableTitleBar2(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public SelectableTitleBar2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  /**
   * Every constructor calls this, so the child views, the popup and the adapter exist before any
   * public method runs.
   */
  private void initView(Context context) {
    inflate(context, R.layout.layout_selectable_toolbar2, this);
    iv_back = findViewById(R.id.iv_back);
    tv_switch = findViewById(R.id.tv_switch);
    tv_title = findViewById(R.id.tv_title);
    // The popup content is inflated with no parent, so it lives only inside the PopupWindow.
    View inflate = inflate(context, R.layout.layout_selectable_toolbar_dialog, null);
    LinearLayout linearLayout = inflate.findViewById(R.id.ll_content);
    ListView listview = inflate.findViewById(R.id.lv_content);
    listview.setDivider(null);
    listview.setAdapter(adapter = new Adapter());
    pop = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);
    // The popup is touchable but not focusable; it closes on a row tap, a tap on the surrounding
    // container, or a call to dismiss().
    pop.setFocusable(false);
    pop.setTouchable(true);
    listview.setOnItemClickListener((parent, view, position, id) -> {
      dismiss();
      // The popup is closed before the index is updated and the listener runs, so the listener
      // sees it already hidden.
      index = position;
      if(itemClickListener != null) {
        itemClickListener.onItemClick(parent, view, position, id);
      }
    });
    // Taps on the background around the list close the popup without changing the selection.
    linearLayout.setOnClickListener(v -> dismiss());
    iv_back.setOnClickListener(view -> {
      if(backListener != null) {
        backListener.onClick(view);
      }
    });
    tv_switch.setOnClickListener(v -> showChooseDialog());
  }

  /**
   * Does nothing when the popup is already hidden.
   */
  public void dismiss() {
    if(pop.isShowing()) {
      RotateAnimation rotateAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
      rotateAnimation.setInterpolator(new DecelerateInterpolator());
      rotateAnimation.setDuration(200);
      rotateAnimation.setFillAfter(true);
      pop.dismiss();
    }
  }

  public String getSelectedItem(){
    // Returns "" when the list is empty; otherwise it returns the row at index.
    return data.isEmpty() ? "" : data.get(index);
  }

  public boolean isShowing(){
    return pop.isShowing();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // While the popup is visible, the back key only closes it and is consumed; otherwise normal
    // key handling applies.
    if(keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
      dismiss();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void setBackListener(OnClickListener backListener) {
    this.backListener = backListener;
  }

  public void setData(@NotNull List<String> data) {
    // Resetting to 0 keeps an old position from pointing past a shorter new list.
    index = data.isEmpty() ? -1 : 0;
    this.data = data;
    adapter.notifyDataSetChanged();
  }

  public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public void setTitle(String title) {
    tv_title.setText(title);
  }

  public void showChooseDialog() {
    // Refreshing first makes the highlighted row match the current index.
    adapter.notifyDataSetChanged();
    RotateAnimation rotateAnimation = new RotateAnimation(0, 179, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
    rotateAnimation.setInterpolator(new DecelerateInterpolator());
    rotateAnimation.setDuration(200);
    rotateAnimation.setFillAfter(true);
    // From API 24 on, the height is cut to the space below the back icon, e.g. a 1920-pixel screen
    // with the icon's bottom at 200 gives 1720.
    if(Build.VERSION.SDK_INT > 23){
      Rect anchorRect = new Rect();
      iv_back.getGlobalVisibleRect(anchorRect);
      DisplayMetrics metrics = iv_back.getResources().getDisplayMetrics();
      int screenHeight = metrics.heightPixels;
      pop.setHeight(screenHeight - anchorRect.bottom);
      pop.showAsDropDown(iv_back);
    }else{
      pop.showAsDropDown(iv_back);
    }
  }

  public class Adapter extends BaseAdapter {

    @Override
    public int getCount() {
      return data.size();
    }

    @Override
    public String getItem(int i) {
      return data.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      Holder holder;
      if(view == null) {
        holder = new Holder();
        view = View.inflate(viewGroup.getContext(), R.layout.item_selectable, null);
        holder.title = view.findViewById(R.id.tv_title);
        view.setTag(holder);
      } else {
        holder = (Holder) view.getTag();
      }
      // Only the row at index gets the highlight color; every other row is black.
      holder.title.setTextColor(i == index ? 0xff00b0ff : Color.BLACK);
      holder.title.setText(getItem(i));
      return view;
    }
  }

  public class Holder {
    public TextView title;
  }

}
