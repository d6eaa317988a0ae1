package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * When you want to add more types of slider view,you can extend this class.
 */
public abstract class BaseSliderView3 extends RelativeLayout {
    /**
     * Only one of mUrl, mFile and mRes may be set through image(). mRes uses 0 to mean unset.
     */
    private String mUrl;
    private File mFile;
    private int mRes;
    private int mEmptyPlaceHolderRes;
    private int mErrorPlaceHolderRes;
    private boolean mErrorDisappear;
    private String mDescription;
    private Picasso mPicasso;
    /**
     * Protected, so subclasses can read this listener directly.
     */
    protected OnSliderClickListener mOnSliderClickListener;
    private ScaleType mScaleType = ScaleType.Fit;
    private Bundle mBundle;
    private ImageLoadListener mLoadListener;

    public BaseSliderView3(Context context) {
        super(context);
    }

    public BaseSliderView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSliderView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseSliderView3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * the place holder image when the slider's image is loading ,default is empty.
     */
    public BaseSliderView3 empty(int resId) {
        mEmptyPlaceHolderRes = resId;
        return this;
    }

    /**
     * when the slider's image is empty or something is wrong, it will disappear, default is false.
     */
    public BaseSliderView3 errorDisappear(boolean disappear) {
        mErrorDisappear = disappear;
        return this;
    }

    /**
     * the place holder image when the slider's image is error ,default is empty.
     */
    public BaseSliderView3 error(int resId) {
        mErrorPlaceHolderRes = resId;
        return this;
    }

    /**
     * set a description about the slide
     */
    public BaseSliderView3 description(String description) {
        mDescription = description;
        return this;
    }

    /**
     * set the image url of a image
     */
    public BaseSliderView3 image(String url) {
        // Only the other two sources are checked. Calling image(url) twice just replaces the url,
        // but image(url) followed by image(file) or a non-zero image(res) throws.
        if (mFile != null || mRes != 0)
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        mUrl = url;
        return this;
    }


    /**
     * set the image file of a image
     */
    public BaseSliderView3 image(File file) {
        if (mUrl != null || mRes != 0)
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        mFile = file;
        return this;
    }


    /**
     * set the image res of a image
     */
    public BaseSliderView3 image(int res) {
        if (mUrl != null || mFile != null)
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        // A resource id of 0 leaves mRes unset, so after image(0) a later image(url) or
        // image(file) still passes its check.
        mRes = res;
        return this;
    }


    /**
     * attach an extra Bundle to the slider
     */
    public BaseSliderView3 bundle(Bundle b) {
        mBundle = b;
        return this;
    }

    /**
     * get the url of the slider view
     *
     * @return the url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * if there is an error ,return if you can disappear the ImageView
     *
     * @return true for disappear
     */
    public boolean isErrorDisappear() {
        return mErrorDisappear;
    }


    public int getEmpty() {
        return mEmptyPlaceHolderRes;
    }

    public int getError() {
        return mErrorPlaceHolderRes;
    }

    /**
     * the description of a slider image.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * set a slider image click listener
     */
    public BaseSliderView3 setOnSliderClickListener(OnSliderClickListener l) {
        mOnSliderClickListener = l;
        return this;
    }

    /**
     * loads the url, file or resource into the ImageView and hides the loading bar in v once loading ends
     *
     * @param targetImageView the ImageView where you want to load image
     */
    protected void bindEventAndShow(final View v, ImageView targetImageView) {
        // Captured so the anonymous listener below can pass this view to mLoadListener.
        final BaseSliderView3 slider = this;
        // With no ImageView nothing is loaded, and mLoadListener gets neither onStart nor onEnd.
        if (targetImageView == null)
            return;
        if (mLoadListener != null) {
            mLoadListener.onStart(slider);
        }

        // Bitmaps are cached in memory but not on disk. The ImageView is cleared before loading so
        // an earlier image does not stay visible while the new one loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .resetViewBeforeLoading(true)
                .build();

        // The url, file or resource set through image() is handed to the loader. Each of the
        // failed, complete and cancelled callbacks below reports exactly one onEnd.
        String uri = mFile != null ? ImageDownloader.Scheme.FILE.wrap(mFile.getAbsolutePath())
                : mRes != 0 ? ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(mRes)) : mUrl;
        ImageLoader.getInstance().displayImage(uri, targetImageView, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // Failure and cancellation report false before hiding the loading bar.
                        // Success hides the bar first, then reports true.
                        if (mLoadListener != null) {
                            mLoadListener.onEnd(false, slider);
                        }
                        // Layouts without a view with id loading_bar skip the hide step.
                        if (v.findViewById(R.id.loading_bar) != null) {
                            v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        if (v.findViewById(R.id.loading_bar) != null) {
                            v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                        }

                        if (mLoadListener != null) {
                            mLoadListener.onEnd(true, slider);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (mLoadListener != null) {
                            mLoadListener.onEnd(false, slider);
                        }
                        if (v.findViewById(R.id.loading_bar) != null) {
                            v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    /*
    * set the ScaleType of the image , default is fit.
    * */
    public BaseSliderView3 setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }


    /**
     * Fit is the default held by mScaleType.
     */
    public enum ScaleType {
        CenterCrop, CenterInside, Fit, FitCenterCrop
    }


    public ScaleType getScaleType() {
        return mScaleType;
    }

    public void setOnImageLoadListener(ImageLoadListener l) {
        mLoadListener = l;
    }

    /**
     * the extra bundle
     */
    public Bundle getBundle() {
        return mBundle;
    }


    /**
     * onStart comes from bindEventAndShow before loading begins. onEnd follows with true on
     * success, or false on failure or cancellation.
     */
    public interface ImageLoadListener {
        public void onStart(BaseSliderView3 target);

        public void onEnd(boolean result, BaseSliderView3 target);
    }


    public Picasso getPicasso() {
        return mPicasso;
    }

    public void setPicasso(Picasso picasso) {
        mPicasso = picasso;
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView3 slider);
    }

}
