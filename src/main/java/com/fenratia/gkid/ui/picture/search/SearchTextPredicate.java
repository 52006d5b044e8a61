/*
 * Trims and lowercases the text once when built, then tests each book's lowercased title;
 * SearchBeanPredicate delegates every non-theme tag here.
 */
package com.fenratia.gkid.ui.picture.search;

import com.fenratia.gkid.network.gkid.PictureListRsp;

import io.reactivex.functions.Predicate;

import java.util.Locale;

/**
 * Text search: books whose title contains the text, ignoring case.
 */
public class SearchTextPredicate implements Predicate<PictureListRsp.PictureBooksBean> {
    private final String searchText;

    public SearchTextPredicate(String searchText) {
        this.searchText = searchText.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean test(PictureListRsp.PictureBooksBean book) {
        // A book without a title never matches, while a blank search text matches every titled
        // book.
        return book.getTitle() != null && book.getTitle().toLowerCase(Locale.ROOT).contains(searchText);
    }
}
