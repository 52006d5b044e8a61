// Stand-in for ConvenientBanner's Holder (com.bigkoo:convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

/** One banner page: finds its views once, then shows one data item. */
public abstract class Holder<T> {
    public final View itemView;

    public Holder(View itemView) {
        this.itemView = itemView;
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
