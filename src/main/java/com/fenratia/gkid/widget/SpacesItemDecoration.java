/*
 * Item offsets that give list or grid items equal gaps and skip leading header positions. Each
 * call works out the item's column from its adapter position.
 */
package com.fenratia.gkid.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表/网格的等距间隔：每列两侧和每行上下都留 space，最外圈也留。
 * 前 headerCount 项（如 XRecyclerView 的刷新头、addHeaderView 加的头）不留间隔。
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int headerCount;
    private int spanCount;

    public SpacesItemDecoration(int space, int headerCount, int spanCount) {
        this.space = space;
        this.headerCount = headerCount;
        this.spanCount = Math.max(spanCount, 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Shifting past the headers makes headers, and views with no adapter position (-1), come
        // out negative; they get no offset.
        int position = parent.getChildAdapterPosition(view) - headerCount;
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // With space 12 and 3 columns, the left/right pairs are 12/4, 8/8 and 4/12. Every item
        // gets 16 in total, and neighbours meet at 4 + 8 = 12.
        int column = position % spanCount;
        // 每项分到的左右间隔之和相同，列与列之间、两侧边缘都是 space
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        // Only the first row gets a top gap; each row's bottom gap separates it from the next.
        if (position < spanCount) {
            outRect.top = space;
        }
        outRect.bottom = space;
    }
}
