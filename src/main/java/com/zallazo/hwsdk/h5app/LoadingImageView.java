/*
 * Image view that uses the loading drawable as its background and starts the rotate animation in
 * its constructor, so it spins as soon as layout XML inflates it through the only constructor it
 * has.
 */
package com.zallazo.hwsdk.h5app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jszl.and.tw.R;

public class LoadingImageView extends ImageView {
    private Animation animation;
    @SuppressLint("ResourceType")
    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundResource(R.drawable.loading);
        animation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate_anim);
        this.startAnimation(animation);
    }
}
