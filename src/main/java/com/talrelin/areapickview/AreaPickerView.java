package com.talrelin.areapickview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 省市区选择器: a bottom dialog that walks province → city → area. The three tabs show the places
 * chosen so far (a tap on a tab goes back to that level); the list shows the current level, its
 * chosen place in green. Choosing a place with no further level ends the pick: the callback gets
 * the index chosen on each level, which getSelect turns back into the places.
 * The region data is read from the app's assets, {@link #REGION_FILE}, in {@link ProvinceBean}'s
 * form.
 */
public class AreaPickerView extends Dialog {

    private static final String TAG = "AreaPickerView";

    public static final String REGION_FILE = "region.json";

    private static final int LEVELS = 3;

    public interface AreaPickerViewCallback {
        void callback(int... value);
    }

    private final List<ProvinceBean> provinces;

    /**
     * The index chosen on each level, -1 where nothing is chosen yet.
     */
    private final int[] selects = {-1, -1, -1};

    /**
     * The level the list shows: 0 provinces, 1 cities, 2 areas.
     */
    private int level;

    private AreaPickerViewCallback areaPickerViewCallback;

    private final TextView[] tabs = new TextView[LEVELS];
    private final RecyclerView recyclerView;

    public AreaPickerView(Activity activity) {
        super(activity);
        provinces = loadProvinces(activity);

        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = View.inflate(activity, R.layout.area_picker_view, null);
        setContentView(rootView);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        tabs[0] = rootView.findViewById(R.id.tv_province);
        tabs[1] = rootView.findViewById(R.id.tv_city);
        tabs[2] = rootView.findViewById(R.id.tv_area);
        for (int i = 0; i < LEVELS; i++) {
            final int tabLevel = i;
            tabs[i].setOnClickListener(v -> showLevel(tabLevel));
        }
        rootView.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        showLevel(0);
    }

    private static List<ProvinceBean> loadProvinces(Context context) {
        try (InputStream in = context.getAssets().open(REGION_FILE)) {
            List<ProvinceBean> list = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                    new TypeToken<List<ProvinceBean>>() {}.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (IOException e) {
            Log.e(TAG, "loadProvinces() " + e);
            return new ArrayList<>();
        }
    }

    public void setAreaPickerViewCallback(AreaPickerViewCallback areaPickerViewCallback) {
        this.areaPickerViewCallback = areaPickerViewCallback;
    }

    /**
     * Opens the picker on an earlier choice (as the callback gave it), showing its last level; null
     * starts over at the provinces.
     */
    public void setSelect(@Nullable int... value) {
        Arrays.fill(selects, -1);
        int last = 0;
        if (value != null) {
            for (int i = 0; i < value.length && i < LEVELS; i++) {
                selects[i] = value[i];
                last = i;
            }
        }
        showLevel(last);
    }

    /**
     * The places at the given indexes: the province at value[0], its city at value[1], that
     * city's area at value[2]. Stops at the first index that names no place.
     */
    public List<AddressBean> getSelect(int... value) {
        List<AddressBean> result = new ArrayList<>();
        for (int i = 0; i < value.length && i < LEVELS; i++) {
            List<? extends AddressBean> list = listOf(i, value);
            if (list == null || value[i] < 0 || value[i] >= list.size()) {
                break;
            }
            result.add(list.get(value[i]));
        }
        return result;
    }

    /**
     * The places of a level under the places the indexes choose above it; null if the level above
     * has no choice.
     */
    @Nullable
    private List<? extends AddressBean> listOf(int level, int[] indexes) {
        if (level == 0) {
            return provinces;
        }
        List<AddressBean> above = getSelect(Arrays.copyOf(indexes, level));
        if (above.size() < level) {
            return null;
        }
        AddressBean parent = above.get(level - 1);
        return level == 1 ? ((ProvinceBean) parent).getChildren() : ((ProvinceBean.CityBean) parent).getChildren();
    }

    private void showLevel(int level) {
        List<? extends AddressBean> list = listOf(level, selects);
        if (list == null) {
            return;
        }
        this.level = level;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setStatus(i == selects[level]);
        }

        // A tab shows the place chosen on its level, "请选择" on the level being chosen, and is
        // hidden below that.
        List<AddressBean> chosen = getSelect(selects);
        for (int i = 0; i < LEVELS; i++) {
            tabs[i].setVisibility(i <= Math.max(level, chosen.size() - 1) ? View.VISIBLE : View.GONE);
            tabs[i].setText(i < chosen.size() ? chosen.get(i).getLabel() : "请选择");
            tabs[i].setTextColor(Color.parseColor(i == level ? "#65C15C" : "#444444"));
        }

        BaseQuickAdapter adapter = level == LEVELS - 1
                ? new AreaAdapter(R.layout.item_area_picker, list)
                : new PlaceAdapter(list);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> choose(position));
        recyclerView.setAdapter(adapter);
        if (selects[level] >= 0) {
            recyclerView.scrollToPosition(selects[level]);
        }
    }

    /**
     * Chooses a place on the current level and clears the levels below. With places under it the
     * next level opens, otherwise the pick ends.
     */
    private void choose(int position) {
        selects[level] = position;
        for (int i = level + 1; i < LEVELS; i++) {
            selects[i] = -1;
        }

        List<? extends AddressBean> next = level + 1 < LEVELS ? listOf(level + 1, selects) : null;
        if (next != null && !next.isEmpty()) {
            showLevel(level + 1);
            return;
        }

        showLevel(level);
        dismiss();
        if (areaPickerViewCallback != null) {
            areaPickerViewCallback.callback(Arrays.copyOf(selects, level + 1));
        }
    }

    /**
     * Rows of provinces and cities, drawn as AreaAdapter draws the areas.
     */
    private static class PlaceAdapter extends BaseQuickAdapter<AddressBean, BaseViewHolder> {

        @SuppressWarnings("unchecked")
        PlaceAdapter(List<? extends AddressBean> list) {
            super(R.layout.item_area_picker, (List<AddressBean>) list);
        }

        @Override
        protected void convert(BaseViewHolder holder, AddressBean bean) {
            holder.setText(R.id.textview, bean.getLabel());
            holder.setTextColor(R.id.textview, Color.parseColor(bean.isStatus() ? "#65C15C" : "#444444"));
        }
    }
}
