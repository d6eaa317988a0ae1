/*
 * Shows one slide by inflating the render_type_default layout into itself and loading an image
 * into the ImageView it holds. Each constructor inflates first, so any image() call can start
 * loading at once; a released centre or Enter key is handled as a click.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.R;

import java.io.File;

public class DefaultSliderView2 extends BaseSliderView3 {
    View v;
    private OnClickListener listener;
    ImageView target;
    public DefaultSliderView2(Context context) {
        super(context);
        inflate();
    }


    /**
     * With attachToRoot true the inflater returns this view, so v is the slider itself and is
     * later searched for the loading bar; target is null if the layout lacks the image id, and
     * loading then does nothing.
     */
    private void inflate(){
        v= LayoutInflater.from(getContext()).inflate(R.layout.render_type_default,this,true);



        target = (ImageView)v.findViewById(R.id.daimajia_slider_image);
    }
    @Override
    public BaseSliderView3 image(File file) {
        // The base check runs first and throws when another source is already set, so a
        // conflicting call never starts a second load.
        BaseSliderView3 base = super.image(file);
        bindEventAndShow(v, target);
        return base;
    }

    @Override
    public BaseSliderView3 image(String url) {
        BaseSliderView3 base = super.image(url);
        bindEventAndShow(v, target);
        return base;
    }

    @Override
    public BaseSliderView3 image(int res) {
        BaseSliderView3 base = super.image(res);
        bindEventAndShow(v, target);
        return base;
    }


    public DefaultSliderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public DefaultSliderView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    public DefaultSliderView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only ACTION_UP counts, so one press fires once rather than on key-down and each repeat.
        if(keyEvent.getAction() == KeyEvent.ACTION_UP &&
                (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
            if(listener != null)
                listener.onClick(this);
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }


}
