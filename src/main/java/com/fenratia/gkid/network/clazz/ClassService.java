/*
 * Declares the Retrofit endpoints for the picture-book class: a paged list, one book by id, the
 * whole catalogue, the reading result upload and the reading history. Each method returns an
 * RxJava Observable, and the request is sent once a caller subscribes.
 */
package com.fenratia.gkid.network.clazz;

import com.fenratia.gkid.network.gkid.PictureListRsp;
import com.fenratia.gkid.ui.picture.PictureBookRecorder;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ClassService {
    /**
     * Paging is by offset and limit, and tab is sent unchanged as an integer query value.
     */
    @GET("gkids/class/picture_books")
    Observable<PictureBooks> getPictureBooks(@Query("child_id") String id, @Query("tab") int tab, @Query("offset") int offset,
                                             @Query("limit") int limit);

    @GET("gkids/class/picture_book/{id}")
    Observable<PictureBook> getPictureBook(@Path("id") String id, @Query("child_id") String childId);

    /**
     * The whole picture-book catalogue with its themes; picture_version grows when it changes.
     */
    @GET("gkids/class/picture_list")
    Observable<PictureListRsp> getPictureList();

    @POST("gkids/class/record/picture_book")
    Observable<PictureRecordRsp> uploadPictureResult(@Body PictureBookRecorder body);

    /**
     * The history reply is parsed as a bare JSON array of PictureBooks.PictureBooksBean, not as a
     * PictureBooks wrapper.
     */
    @GET("gkids/picture_book/footprints")
    Observable<List<PictureBooks.PictureBooksBean>> getPictureHistory(@Query("child_id") String childId, @Query("offset") int offset,
                                                               @Query("limit") int limit);

}
