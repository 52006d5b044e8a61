/*
 * Builds and starts Glide loads into ImageViews, adding shaping and size overrides: center crop,
 * fit center, rounded corners, circles and rounding of chosen corners only. Network URLs first
 * pass through getResizeUrl, which appends a server-side resize query sized from explicit
 * dimensions or from the view's current size. The RequestOptions helpers feed the showXxx loaders.
 * Where a placeholder resource is given, loadTransform loads it with the same options as a
 * thumbnail, so the placeholder matches the final shape. Three nested transformation classes do
 * the custom drawing, and most loaders swallow IllegalStateException and IllegalArgumentException,
 * so a load that fails to start leaves the view unchanged.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.security.MessageDigest;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.CropSquareTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideUtils {

    private static final String TAG = "GlideUtils";

    /**
     * Center-crops to exactly width x height pixels.
     */
    public static RequestOptions getOptions(int width, int height) {
        return RequestOptions.centerCropTransform().override(width, height);
    }

    /**
     * Fits the whole image inside a box of widthPx by widthPx*factor, truncated to int; widthPx
     * 300 and factor 0.75 give a 300 x 225 box.
     */
    public static RequestOptions getOptions(int widthPx, float factor) {
        return RequestOptions.fitCenterTransform().override(widthPx, (int) (widthPx * factor));
    }

    /**
     * Returns url untouched when it is empty, when it does not begin with "http" (local paths pass
     * through, while "https" also matches), or when both sizes are zero or negative, as with a
     * view that has not been laid out. Otherwise w_ and h_ both take the larger side: 200 x 300
     * appends "?x-oss-process=image/resize,w_300,h_300", using "&" instead of "?" when url already
     * carries a query.
     */
    public static String getResizeUrl(Context context, String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!url.startsWith("http")) {
            return url;
        }
        int size = Math.max(width, height);
        if (size <= 0) {
            return url;
        }
        String separator = url.contains("?") ? "&" : "?";
        // A fixed locale keeps the %d digits in ASCII whatever the device language.
        String resizeUrl = String.format(Locale.CHINA, "%s%sx-oss-process=image/resize,w_%d,h_%d", url, separator, size, size);
        return resizeUrl;
    }

    /**
     * Reads the view's current size, so a call before layout gives 0 x 0 and leaves the URL
     * unresized.
     */
    public static String getResizeUrl(ImageView imageView, String url) {
        return getResizeUrl(imageView.getContext(), url, imageView.getWidth(), imageView.getHeight());
    }

    /**
     * radius is in pixels; GlideRoundTransform center-crops to the override size before rounding.
     */
    public static RequestOptions getRoundOptions(int width, int height, int radius) {
        return RequestOptions.bitmapTransform(new GlideRoundTransform(radius)).override(width, height);
    }

    /**
     * Size and radius both scale with widthPx; widthPx 300, factor 0.5 and radiusFactor 0.05 give
     * a 300 x 150 request with 15 px corners, each truncated to int.
     */
    public static RequestOptions getRoundOptions(int widthPx, float factor, float radiusFactor) {
        return RequestOptions
                .bitmapTransform(new RoundedCorners((int) (radiusFactor * widthPx)))
                .override(widthPx, (int) (factor * widthPx));
    }

    /**
     * Loads a drawable resource id with the given options; callers pass the result to thumbnail()
     * so the placeholder is cropped and rounded like the real image and shows until that arrives.
     */
    public static RequestBuilder<Drawable> loadTransform(Context context, int id, RequestOptions options) {
        return Glide.with(context).load(id)
                .apply(options);
    }

    /**
     * Center-crops to the requested output size, then paints the result as a rounded rectangle
     * with a pixel radius, 4 by default.
     */
    public static class GlideRoundTransform extends BitmapTransformation {
        private float radius = 0f;

        public GlideRoundTransform() {
            this(4);
        }

        public GlideRoundTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth,
                                   int outHeight) {
            // The crop yields a bitmap of exactly outWidth x outHeight, so the rounded rect in
            // roundCrop covers the whole target.
            Bitmap bm = TransformationUtils.centerCrop(pool, bitmap, outWidth, outHeight);
            return roundCrop(pool, bm);
        }

        private Bitmap roundCrop(BitmapPool pool, Bitmap bitmap) {
            if (bitmap == null)
                return null;

            // Reuses a pooled ARGB_8888 bitmap of the same size when one is free; the alpha
            // channel lets the area outside the rounded corners stay transparent.
            Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // With no local matrix, CLAMP tiling maps source pixels one to one onto the canvas,
            // since both bitmaps have the same size.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }


        /**
         * Identifier built from the class name and the rounded radius; radius 4 gives the class
         * name followed by "4".
         */
        public String getId() {
            return getClass().getName() + Math.round(radius);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }
    }

    /**
     * Crops the input to a centered circle and can draw a colored ring just inside its edge; the
     * no-argument constructor leaves mBorderPaint null, giving a plain circle.
     */
    public static class GlideCircleWithBorder extends BitmapTransformation {

        private Paint mBorderPaint;
        /**
         * Border stroke width in pixels, converted from dp by the two-argument constructor; 0 when
         * there is no border.
         */
        private float mBorderWidth;

        public GlideCircleWithBorder() {
        }

        /**
         * this is circle crop bitmap
         *
         * @param pool Bitmap pool
         * @param bmp  need crop bitmap
         * @return circle bitmap
         */
        private Bitmap circleCrop(BitmapPool pool, Bitmap bmp) {

            if (bmp == null)
                return null;

            // The square's side is the shorter edge minus half the border width, truncated. For
            // 200 x 300 with a 6 px border, size is 197, x is 1 and y is 51, so the middle of the
            // image is cut out.
            int size = (int) (Math.min(bmp.getWidth(), bmp.getHeight()) - (mBorderWidth / 2));

            int x = (bmp.getWidth() - size) / 2;
            int y = (bmp.getHeight() - size) / 2;


            // Copies the centered square so the shader below starts at its top-left corner.
            Bitmap squared = Bitmap.createBitmap(bmp, x, y, size, size);

            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // r is half the side, 98.5 in the example, so the filled circle touches all four
            // edges.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // draw border
            if (mBorderPaint != null) {
                // A stroke straddles its path, so drawing at r minus half the width puts its outer
                // edge exactly on the image circle; with a 6 px border the ring spans radii 92.5
                // to 98.5.
                float borderRadius = r - mBorderWidth / 2;
                canvas.drawCircle(r, r, borderRadius, mBorderPaint);
            }

            return result;
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

            // outWidth and outHeight are not used; the circle's size follows the input bitmap.
            return circleCrop(pool, toTransform);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }

        /**
         * @param borderWidth dp
         * @param borderColor 颜色色值 如：Color.RED
         */
        public GlideCircleWithBorder(int borderWidth, int borderColor) {
            // Scales dp by the system display density, so 2 dp at density 3.0 becomes a 6 px
            // stroke; circleCrop also uses this value to shrink the crop and inset the ring.
            mBorderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;
            mBorderPaint = new Paint();
            mBorderPaint.setDither(true);
            mBorderPaint.setAntiAlias(true);
            mBorderPaint.setColor(borderColor);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
        }
    }

    /**
     * Crops the input to the aspect ratio of the requested output and keeps rounding only on the
     * corners enabled through setNeedCorner, painting the others back square. Until setNeedCorner
     * is called, all four flags are false and every corner stays square.
     */
    public static class RoundedCornersTransform implements Transformation<Bitmap> {

        /**
         * Taken from Glide at construction; it supplies the target bitmap and receives it back
         * through the returned BitmapResource.
         */
        private BitmapPool mBitmapPool;
        /**
         * Corner radius in output pixels; transform rescales it to the scale of the source bitmap.
         */
        private float radius;

        private boolean isLeftTop;
        private boolean isRightTop;
        private boolean isLeftBottom;
        private boolean isRightBotoom;

        public RoundedCornersTransform(Context context, float radius) {
            mBitmapPool = Glide.get(context).getBitmapPool(); //得到Glide的图片缓存池
            this.radius = radius;
        }

        /**
         * Arguments run left-top, right-top, left-bottom, right-bottom; true keeps that corner
         * rounded.
         */
        public void setNeedCorner(boolean leftTop, boolean rightTop, boolean leftBottom,
                                  boolean rightBotoom) {
            this.isLeftTop = leftTop;
            this.isRightTop = rightTop;
            this.isLeftBottom = leftBottom;
            this.isRightBotoom = rightBotoom;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

        }

        @NonNull
        @Override
        public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
            Bitmap bitmap = resource.get();

            //计算scale
            int width, height;
            // Picks the largest source region with the output's aspect ratio. A wide output keeps
            // the full source width and derives the height, falling back to full height if that
            // overflows. Source 400 x 300 with output 200 x 100 gives scale 0.5 and a 400 x 200
            // region.
            if (outWidth > outHeight) {
                float scale = (float) outHeight / outWidth;
                width = bitmap.getWidth();
                height = (int) (bitmap.getWidth() * scale);
                if (height > bitmap.getHeight()) {
                    height = bitmap.getHeight();
                    width = (int) (bitmap.getHeight() * ((float) outWidth / outHeight));
                }
            } else if (outWidth < outHeight) {
                // Mirror case for tall outputs: keeps the full source height and derives the
                // width, or uses the full width if the derived width exceeds the source.
                float scale = (float) outWidth / outHeight;
                height = bitmap.getHeight();
                width = (int) (bitmap.getHeight() * scale);
                if (width > bitmap.getWidth()) {
                    width = bitmap.getWidth();
                    height = (int) (bitmap.getWidth() * ((float) outHeight / outWidth));
                }
            } else {
                // A square output takes a square region whose side is the source height.
                width = bitmap.getHeight();
                height = bitmap.getHeight();
            }

            // Converts the radius into source pixels so it shows at the requested size once the
            // result is scaled down to the output; in the example, height 200 over outHeight 100
            // doubles it.
            radius = ((float) height / outHeight) * radius;

            Bitmap bitmapTarget = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888);

            if (bitmapTarget == null) {
                bitmapTarget = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            //画圆角
            Canvas canvas = new Canvas(bitmapTarget);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            // These offsets center the region in the source. For 400 x 300 cropped to 400 x 200, x
            // is 0 and y is -50, shifting the image up so its middle band is drawn.
            int x = -(bitmap.getWidth() - width) / 2;
            int y = -(bitmap.getHeight() - height) / 2;
            if (x != 0 || y != 0) {
                Matrix matrix = new Matrix();
                matrix.setTranslate(x, y);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            paint.setAntiAlias(true);
            // The canvas size equals the region size, because the target bitmap was fetched or
            // created at that size.
            RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());

            canvas.drawRoundRect(rectF, radius, radius, paint);

            // Each disabled corner gets a radius-sized square painted with the same shader,
            // restoring the image pixels that the rounded rect left out.
            if (!isLeftTop) {
                canvas.drawRect(0, 0, radius, radius, paint);
            }
            if (!isRightTop) {
                canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
            }
            if (!isLeftBottom) {
                canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
            }
            if (!isRightBotoom) {
                canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
            }

            // Wraps the result with the pool so Glide can recycle the bitmap when the resource is
            // released.
            return BitmapResource.obtain(bitmapTarget, mBitmapPool);
        }
    }

    /**
     * Resizes the URL to the view's current size and shows placeHolder while loading.
     */
    public static void showImage(ImageView imageView, int placeHolder, String url) {
        try {
            String resizeUrl = getResizeUrl(imageView, url);
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .placeholder(placeHolder)
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * Like the placeholder-free showImage, but cross-fades from the previous content to the loaded
     * image.
     */
    public static void showImageWithCrossFade(ImageView imageView, String url) {
        try {
            String resizeUrl = getResizeUrl(imageView, url);
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    public static void showImage(ImageView imageView, String url) {
        try {
            String resizeUrl = getResizeUrl(imageView, url);
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * Resizes to the given width and height instead of the view's size; any exception is logged
     * through LogUtil, where the other loaders only ignore the two Glide exceptions.
     */
    public static void showImage(ImageView imageView, String url, int width, int height) {
        try {
            String resizeUrl = getResizeUrl(imageView.getContext(), url, width, height);
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    // Sets the drawable on the view only once it has finished loading
    public static void showImageWhenLoaded(ImageView imageView, String url, int width, int height) {
        try {
            // The load goes into a SimpleTarget rather than the view itself, so Glide shows no
            // placeholder in the view and changes it only from onResourceReady.
            String resizeUrl = getResizeUrl(imageView.getContext(), url, width, height);
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource,
                                                    @Nullable Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(resource);
                        }
                    });
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }


    /**
     * Center-crops and rounds all corners with a fixed 10 dp radius converted to pixels.
     */
    public static void showRoundImage(ImageView imageView, String url) {
        try {
            String resizeUrl = getResizeUrl(imageView, url);
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation((int) DisplayUtil.dp2px(imageView.getContext(), 10), 0))))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * This radius goes straight to RoundedCornersTransformation in pixels, with no dp conversion.
     */
    public static void showRoundImage(ImageView imageView, String url, int radius) {
        try {
            String resizeUrl = getResizeUrl(imageView, url);
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(radius, 0))))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    public static void showRoundImage(ImageView imageView, int placeHolder, String url, float width, float ratio, float radiusRatio) {
        try {
            // Converts width to pixels through DisplayUtil.getWidthByScreen and delegates to the
            // int-width overload, where ratio is height over width.
            showRoundImage(imageView, placeHolder, url, DisplayUtil.getWidthByScreen(imageView.getContext(), width), ratio, radiusRatio);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * Fits a box with aspect ratio (height over width) inside the area given by
     * DisplayUtil.getWidthByScreen and getHeightByScreen, derives a pixel radius, and then
     * delegates to the pixel-size overload.
     */
    public static void showRoundImage(ImageView imageView, int placeHolder, String url, float width, float height,
                                      float ratio, float widthRadiusRatio, float heightRadiusRatio) {
        try {
            int widthPx = DisplayUtil.getWidthByScreen(imageView.getContext(), width);
            int heightPx = DisplayUtil.getHeightByScreen(imageView.getContext(), height);
            // fit the ratio inside the available screen area
            float scaledHeight = widthPx * ratio;
            // With widthPx 1000, heightPx 600 and ratio 0.75, scaledHeight 750 exceeds 600, so the
            // width shrinks to 800 and the box becomes 800 x 600.
            if (scaledHeight <= heightPx) {
                heightPx = (int) scaledHeight;
            } else {
                widthPx = (int) (heightPx / ratio);
            }
            int radius;
            // A positive width-based ratio takes priority; in the example, 0.02 gives a 16 px
            // radius. When neither ratio is positive, radius 0 selects plain center crop.
            if (widthRadiusRatio > 0) {
                radius = (int) (widthPx * widthRadiusRatio);
            } else if (heightRadiusRatio > 0) {
                radius = (int) (heightPx * heightRadiusRatio);
            } else {
                radius = 0;
            }
            showRoundImage(imageView, placeHolder, url, widthPx, heightPx, radius);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    public static void showRoundImage(ImageView imageView, int placeHolder, String url, int width, float ratio, float radiusFactor) {
        try {
            RequestOptions options;
            // A zero or negative radiusFactor means no rounding, so the request fits the image
            // inside the box instead of rounding it.
            if (radiusFactor <= 0) {
                options = getOptions(width, ratio);
            } else {
                options = getRoundOptions(width, ratio, radiusFactor);
            }
            // This matches the height getOptions computes, so the resize URL asks for the larger
            // of width and ratio*width.
            int height = (int)(ratio * width);
            String resizeUrl = getResizeUrl(imageView.getContext(), url, width, height);
            // The placeholder resource is loaded with the same options as a thumbnail, giving it
            // the final size and shape; the cross-fade then runs from it to the loaded image.
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(loadTransform(imageView.getContext(), placeHolder, options))
                    .apply(options)
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * Loads a drawable resource at a pixel size; radius 0 means center crop only, while any other
     * value goes through GlideRoundTransform.
     */
    public static void showRoundImage(ImageView imageView, int res, int width, int height, int radius) {
        try {
            RequestOptions options;
            if (radius == 0) {
                options = getOptions(width, height);
            } else {
                options = getRoundOptions(width, height, radius);
            }
            Glide.with(imageView.getContext())
                    .load(res)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(options)
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    public static void showRoundImage(ImageView imageView, int placeHolder, String url, int width, int height, int radius) {
        try {
            RequestOptions options;
            if (radius == 0) {
                options = getOptions(width, height);
            } else {
                options = getRoundOptions(width, height, radius);
            }
            String resizeUrl = getResizeUrl(imageView.getContext(), url, width, height);
            RequestBuilder<Drawable> request = Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .transition(DrawableTransitionOptions.withCrossFade());
            // Resource ids are positive, so 0 or less means no placeholder thumbnail.
            if (placeHolder > 0) {
                request.thumbnail(loadTransform(imageView.getContext(), placeHolder, options));
            }
            request.apply(options)
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * Uses a circle crop for both the placeholder thumbnail and the image; unlike most loaders
     * here, Glide exceptions are not caught and reach the caller.
     */
    public static void showCircleImage(ImageView imageView, int placeHolder, String url) {
        RequestOptions options = RequestOptions.bitmapTransform(new CropCircleTransformation());
        String resizeUrl = getResizeUrl(imageView,url);
        Glide.with(imageView.getContext())
                .load(resizeUrl)
                .thumbnail(loadTransform(imageView.getContext(), placeHolder, options))
                .apply(options)
                .into(imageView);
    }

    /**
     * borderWidth is in dp and borderColor is a color int; the placeholder and the image both get
     * the ring, and exceptions reach the caller.
     */
    public static void showCircleImage(ImageView imageView, int placeHolder, String url, int borderWidth, int borderColor) {
        RequestOptions options = RequestOptions.bitmapTransform(new GlideCircleWithBorder(borderWidth, borderColor));
        String resizeUrl = getResizeUrl(imageView,url);
        Glide.with(imageView.getContext())
                .load(resizeUrl)
                .thumbnail(loadTransform(imageView.getContext(), placeHolder, options))
                .apply(options)
                .into(imageView);
    }

    public static void showCircleImage(ImageView imageView, String url) {
        try {
            String resizeUrl = getResizeUrl(imageView, url);
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    public static void showCircleImage(ImageView imageView, String url, int borderWidth, int borderColor) {
        try {
            String resizeUrl = getResizeUrl(imageView, url);
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .apply(RequestOptions.bitmapTransform(new GlideCircleWithBorder(borderWidth, borderColor)))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * A signature of the current time gives every call a new cache key, so the image is fetched
     * again rather than served from cache, for example when the picture behind the same URL has
     * changed.
     */
    public static void showCircleImageRefresh(ImageView imageView, String url) {
        try {
            String resizeUrl = getResizeUrl(imageView, url);
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .signature(new ObjectKey(System.currentTimeMillis()))
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * radius is in dp here and is converted to pixels before the corner transformation is built.
     */
    public static void showSquareRoundImage(ImageView imageView, int placeHolder, String url, int radius) {
        try {
            String resizeUrl = getResizeUrl(imageView, url);
            Glide.with(imageView)
                    .load(resizeUrl)
                    .placeholder(placeHolder)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(DisplayUtil.dp2px(imageView.getContext(), radius), 0))))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * Center crop runs first, so RoundedCornersTransform receives a bitmap already matching the
     * target and rounds only the chosen corners, with the radius given in dp.
     */
    public static void showSquareRoundImage(ImageView imageView, String url, int radius, boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
        try {
            RoundedCornersTransform transform = new RoundedCornersTransform(imageView.getContext(), DisplayUtil.dp2px(imageView.getContext(), radius));
            transform.setNeedCorner(isLeftTop, isRightTop, isLeftBottom, isRightBottom);
            String resizeUrl = getResizeUrl(imageView, url);
            Glide.with(imageView)
                    .load(resizeUrl)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), transform)))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    public static void showSquareRoundImage(ImageView imageView, int placeHolder, String url) {
        try {
            String resizeUrl = getResizeUrl(imageView,url);
            Glide.with(imageView)
                    .load(resizeUrl)
                    .placeholder(placeHolder)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation((int) DisplayUtil.dp2px(imageView.getContext(), 10), 0))))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    public static void showSquareRoundImage(ImageView imageView, int res) {
        try {
            Glide.with(imageView)
                    .load(res)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(DisplayUtil.dp2px(imageView.getContext(), 10.0F), 0))))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * CropSquareTransformation makes the result square whatever the view's aspect ratio, and the
     * corners are then rounded with 10 dp.
     */
    public static void showSquareRoundImage(ImageView imageView, String url) {
        try {
            String resizeUrl = getResizeUrl(imageView,url);
            Glide.with(imageView.getContext())
                    .load(resizeUrl)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CropSquareTransformation(), new RoundedCornersTransformation((int) DisplayUtil.dp2px(imageView.getContext(), 10), 0))))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * Loads an in-memory Bitmap, so no URL resizing applies.
     */
    public static void showImage(ImageView imageView, Bitmap bitmap) {
        try {
            Glide.with(imageView.getContext())
                    .load(bitmap)
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * radius is in pixels, with no dp conversion.
     */
    public static void showRoundImage(ImageView imageView, Bitmap bitmap, int radius) {
        try {
            Glide.with(imageView.getContext())
                    .load(bitmap)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(radius, 0))))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    public static void showCircleImage(ImageView imageView, Bitmap bitmap) {
        try {
            Glide.with(imageView.getContext())
                    .load(bitmap)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    public static void showCircleImage(ImageView imageView, int res) {
        try {
            Glide.with(imageView.getContext())
                    .load(res)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * radius is in pixels for this drawable resource.
     */
    public static void showRoundImage(ImageView imageView, int res, int radius) {
        try {
            Glide.with(imageView.getContext())
                    .load(res)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(radius, 0))))
                    .into(imageView);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }
}
