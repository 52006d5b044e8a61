/*
 * Shows one Card passed in the launch Intent and plays its video on request. launch stores the
 * Card as a serializable extra, and onCreate reads it back and fills the cover, avatar and texts.
 * setListeners wires throttled back and play clicks. A play click sends a presign request for the
 * card's video key and bucket, pulls the URL out of the JSON reply and opens VideoActivity with
 * it.
 */
package com.fenratia.gkid.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.presign.PresignVideoUrlReq;
import com.fenratia.gkid.network.user.Card;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.VideoActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AmyActivity extends BaseActivity {

    private static final String TAG = "AmyActivity";

    private ImageView iv_back;
    private ImageView iv_thumbnail;
    private ImageView iv_avatar;
    private TextView tv_keyword;
    private TextView tv_tip;
    private TextView tv_title;
    private TextView tv_description;
    private LinearLayout ll_play;

    /**
     * The Card travels as a Serializable extra under the key card, which onCreate reads back with
     * the same key.
     */
    public static void launch(Activity activity, Card card) {
        Intent intent = new Intent(activity, AmyActivity.class);
        intent.putExtra("card", card);
        activity.startActivity(intent);
    }

    private Card card;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view fields are used right after super.onCreate, so they must already be assigned by
        // then. A missing extra only logs and leaves the views unfilled.
        card = (Card) getIntent().getSerializableExtra("card");
        if (null == card) {
            LogManager.e(TAG, "card is empty");
            return;
        }
        GlideUtils.showCircleImage(iv_avatar, card.getTeacher_avatar());
        // CenterCrop runs before the corner transformation, so the 10dp rounded corners are cut
        // from the already cropped bitmap. The placeholder shows until the load finishes.
        Glide.with(this)
                .load(card.getThumbnail())
                .placeholder(R.mipmap.img_readingwithcover)
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(DisplayUtil.dp2px(this, 10), 0))))
                .into(iv_thumbnail);
        tv_keyword.setText(card.getTeacher_column());
        tv_tip.setText(String.format("Reading with %s", card.getTeacher_name()));
        tv_title.setText(card.getTitle());
        tv_description.setText(card.getDescription());
    }

    @Override
    public final void findViews() {
        super.findViews();
        iv_back = findViewById(R.id.iv_back);
        iv_thumbnail = findViewById(R.id.iv_thumbnail);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_keyword = findViewById(R.id.tv_keyword);
        tv_tip = findViewById(R.id.tv_tip);
        tv_title = findViewById(R.id.tv_title);
        tv_description = findViewById(R.id.tv_description);
        ll_play = findViewById(R.id.ll_play);
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        // throttleFirst passes the first click and drops the rest within the window, one second
        // for back and two for play, so a quick double tap cannot start two requests or two
        // screens.
        addDisposable(RxView.clicks(iv_back)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> AmyActivity.this.finish()));
        // The play lambda reads card at click time, not when the listener is set, so it sees the
        // value assigned in onCreate.
        addDisposable(RxView.clicks(ll_play)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(unit -> loadVideoUrlAndLaunch(card.getTitle(), card.getVideo_key(), card.getVideo_bucket())));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_amy;
    }

    /**
     * Builds a one-item presign request from the bucket and file name, with the fixed content type
     * and HTTP method shown. The reply is expected to be a JSON array whose first object maps that
     * file name to the video URL.
     */
    private void loadVideoUrlAndLaunch(String title, String fileName, String bucket) {
        PresignVideoUrlReq.ItemsBean item = new PresignVideoUrlReq.ItemsBean();
        item.setBucket(bucket);
        item.setContenttype("application/octet-stream");
        item.setHttp_method("PUT");
        item.setFilename(fileName);
        PresignVideoUrlReq req = new PresignVideoUrlReq();
        ArrayList<PresignVideoUrlReq.ItemsBean> list = new ArrayList<>(1);
        list.add(item);
        req.setItems(list);
        // observeOn comes before map, so the response body is read and parsed on the main thread.
        // A reply that is not an array, has no first element or lacks the file-name key throws
        // inside map and reaches the error handler, which only logs it.
        addDisposable(NetworkApi.getInstance().presignVideoUrls(req)
                .observeOn(AndroidSchedulers.mainThread())
                .map(responseBody -> {
                    JsonObject jsonObject = new JsonParser().parse(responseBody.string())
                            .getAsJsonArray().get(0)
                            .getAsJsonObject();
                    return jsonObject.get(fileName)
                            .getAsString();
                })
                .subscribe(s -> {
                    // An empty URL string is logged and the player is not opened.
                    if (!TextUtils.isEmpty(s)) {
                        VideoActivity.launch(AmyActivity.this, s, title);
                    } else {
                        LogManager.e(TAG, "loadVideoUrlAndLaunch() videoUrl is empty");
                    }
                }, throwable -> LogManager.e(TAG, "loadVideoUrlAndLaunch()" + throwable.toString())));
    }
}
