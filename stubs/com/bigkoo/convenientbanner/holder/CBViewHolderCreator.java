// Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo:convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

/** Makes the holder of one banner page from the page's view, inflated from getLayoutId(). */
public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
