/*
 * Holds one search entry: a type, the text shown and the text searched. Equality and ordering
 * compare type first and then displayText, and ignore searchText.
 */
package com.fenratia.gkid.ui.picture.search;

import androidx.annotation.Nullable;

// 搜索条目
public class SearchBean implements Comparable<SearchBean>{
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_CLASSIFY = 1;

    public int type = TYPE_DEFAULT;
    public String displayText;
    public String searchText;

    public SearchBean(String displayText, String searchText) {
        this.displayText = displayText;
        this.searchText = searchText;
    }

    public SearchBean(int type, String displayText, String searchText) {
        this.type = type;
        this.displayText = displayText;
        this.searchText = searchText;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof SearchBean)) {
            return false;
        }

        return compareTo(((SearchBean) obj)) == 0;
    }

    @Override
    public int compareTo(SearchBean o) {
        if (o == null) {
            return 0;
        }
        // Entries sort by type first: TYPE_DEFAULT against TYPE_CLASSIFY gives 0 - 1 = -1, so
        // default entries come first.
        if (type != o.type) {
            return type- o.type;
        }
        // An entry with a null displayText sorts before entries of the same type.
        if (displayText == null) {
            return -1;
        }
        if (!displayText.equals(o.displayText)) {
            return displayText.compareTo(o.displayText);
        }
        return 0;
    }
}
