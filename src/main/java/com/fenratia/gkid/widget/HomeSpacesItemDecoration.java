/*
 * Item spacing for a RecyclerView. Every item gets a bottom gap of space pixels and no top gap.
 * Banner items span edge to edge, and all other items are inset by space on both sides; for
 * example, space 16 gives them left 16, right 16 and bottom 16.
 */
package com.fenratia.gkid.widget;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;

import org.jetbrains.annotations.NotNull;

public class HomeSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public HomeSpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, RecyclerView parent, @NotNull RecyclerView.State state) {
        outRect.top = 0;
        if (view instanceof ConvenientBanner) {
            outRect.left = 0;
            outRect.right = 0;
        } else {
            outRect.left = this.space;
            outRect.right = this.space;
        }
        outRect.bottom = this.space;

    }
}
