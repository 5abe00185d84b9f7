/*
 * ImageView that shows one of two network images depending on its selected flag, each with a
 * fallback drawable resource. The URLs come from XML attributes or from setStateImage, and each
 * selection change or new ImageState loads the image for the current flag through Glide.
 */
package com.sq.cloudui.wiget.state;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.sq.cloudui.R;

/**
 * 描述：状态网络图片
 */
public class StateNetImageView extends AppCompatImageView {

    private ImageState mStateUrl;

    public StateNetImageView(@NonNull Context context) {
        this(context, null);
    }

    public StateNetImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateNetImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        doInit(context, attrs, defStyleAttr);
    }

    private void doInit(Context context, AttributeSet attrs, int styleId) {
        TypedArray a = null;
        try {
            // styleId is not passed on here, so only attributes written in the layout itself are
            // read.
            a = context.obtainStyledAttributes(attrs, R.styleable.NetStateImage);

            String imageUrl = a.getString(R.styleable.NetStateImage_nsiImageUrl);
            String activeUrl = a.getString(R.styleable.NetStateImage_nsiActiveImageUrl);

            // With both attributes missing no ImageState is set and nothing loads; states built
            // from XML use the two-argument constructor, so both default resources stay 0.
            if (!TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(activeUrl)) {
                setStateImage(new ImageState(imageUrl, activeUrl));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A TypedArray must be recycled even when reading fails, hence the finally block.
            if (null != a) {
                a.recycle();
            }
        }
    }

    private void loadStateImage() {
        if (mStateUrl == null) {
            return;
        }
        String stateUrl = isSelected() ? mStateUrl.activeImageUrl : mStateUrl.imageUrl;
        int defaultImage = isSelected() ? mStateUrl.imageResDefaultActive : mStateUrl.imageResDefault;
        if (!TextUtils.isEmpty(stateUrl)) {
            // The default resource serves as the placeholder while loading and as the error image
            // when the load fails.
            Glide.with(this)
                    .load(stateUrl)
                    .placeholder(defaultImage)
                    .error(defaultImage)
                    .into(this);
        } else {
            // 如果URL为空，使用默认图片
            Glide.with(this).clear(this);
            // With a default of 0, as for states built from XML, setImageResource(0) leaves the
            // view showing no image.
            setImageResource(defaultImage);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The flag is updated first because loadStateImage reads isSelected().
        super.setSelected(selected);
        loadStateImage();
    }

    public void setStateImage(String imageUrl, String activeUrl, int imageResDefault, int imageResDefaultActive) {
        setStateImage(new ImageState(imageUrl, activeUrl, imageResDefault, imageResDefaultActive));
    }

    public void setStateImage(ImageState stateUrl) {
        this.mStateUrl = stateUrl;
        loadStateImage();
    }

    public static class ImageState {
        public ImageState(String imageUrl, String activeImageUrl) {
            this.imageUrl = imageUrl;
            this.activeImageUrl = activeImageUrl;
        }

        public ImageState(String imageUrl, String activeImageUrl, int imageResDefault, int imageResDefaultActive) {
            this.imageUrl = imageUrl;
            this.activeImageUrl = activeImageUrl;
            this.imageResDefault = imageResDefault;
            this.imageResDefaultActive = imageResDefaultActive;
        }

        private String imageUrl;
        private String activeImageUrl;
        private int imageResDefault;
        private int imageResDefaultActive;
    }
}
