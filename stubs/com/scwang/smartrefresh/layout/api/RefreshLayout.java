// Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh), which no registry serves.
package com.scwang.smartrefresh.layout.api;

/** The refresh layout as its listeners see it. */
public interface RefreshLayout {
    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setEnableAutoLoadMore(boolean enabled);
}
