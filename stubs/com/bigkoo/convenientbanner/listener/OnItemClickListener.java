// Stand-in for ConvenientBanner's OnItemClickListener (com.bigkoo:convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
