package com.fenratia.gkid.ui.picture.search;

import com.fenratia.gkid.network.gkid.PictureListRsp;

import io.reactivex.functions.Predicate;

/**
 * Search by a picked tag. A theme tag (type 1) carries ThemeListBean.theme as its searchText and
 * matches the books of that theme; any other tag searches the titles.
 */
public class SearchBeanPredicate implements Predicate<PictureListRsp.PictureBooksBean> {
    private final SearchBean searchBean;

    public SearchBeanPredicate(SearchBean searchBean) {
        this.searchBean = searchBean;
    }

    @Override
    public boolean test(PictureListRsp.PictureBooksBean book) {
        if (searchBean.type == SearchBean.TYPE_CLASSIFY) {
            return searchBean.searchText.equals(book.getTheme());
        }
        return new SearchTextPredicate(searchBean.searchText).test(book);
    }
}
