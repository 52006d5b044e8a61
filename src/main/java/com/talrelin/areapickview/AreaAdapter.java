/*
 * Binds area entries to list rows, showing each label and coloring it green when its status flag
 * is set, dark grey otherwise.
 */
package com.talrelin.areapickview;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 区Adapter.
 *
 */

public class AreaAdapter extends BaseQuickAdapter {
    public AreaAdapter(int layoutResId, @Nullable List list) {
        super(layoutResId, list);
    }

    @Override
    public void convert(BaseViewHolder holder, Object object) {
        // Every list item must be a ProvinceBean.CityBean.AreaBean; any other element makes this
        // cast throw ClassCastException.
        AddressBean bean = (ProvinceBean.CityBean.AreaBean) object;
        holder.setText(R.id.textview, bean.getLabel());
        holder.setTextColor(R.id.textview, Color.parseColor(bean.isStatus()?"#65C15C":"#444444"));
    }
}
