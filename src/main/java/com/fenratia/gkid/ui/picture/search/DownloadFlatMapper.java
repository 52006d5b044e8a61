package com.fenratia.gkid.ui.picture.search;

import android.content.Context;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.PictureListRsp;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Fetches the catalogue for PictureBooksManager.download. The stored copy is read back at once, on
 * the caller's thread, so the screen searches it right away (and offline); the server's answer
 * then replaces it only when it is newer.
 */
public class DownloadFlatMapper implements Function<PictureBooksManager, ObservableSource<PictureListRsp>> {

    public DownloadFlatMapper(PictureBooksManager manager, Context context) {
        manager.load(context);
    }

    @Override
    public ObservableSource<PictureListRsp> apply(PictureBooksManager manager) {
        return NetworkApi.getInstance().getPictureList();
    }
}
