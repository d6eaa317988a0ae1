// Stand-in for Jeremy Feinstein's SlidingMenu library, not the real library: no sliding, swiping,
// shadows or animation. attachToActivity lays this view over the activity's window (or content);
// the menus are inflated into hidden panels at the left and right edges, and showing one makes it
// visible above the content, which is dimmed by the fade degree. A tap on the dimmed content closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mMenu;
    private final FrameLayout mSecondaryMenu;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private float mFadeDegree;
    private OnClosedListener mOnClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        setFitsSystemWindows(true);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        mMenu = newPanel(width, Gravity.START);
        mSecondaryMenu = newPanel(width, Gravity.END);
    }

    private FrameLayout newPanel(int width, int gravity) {
        FrameLayout panel = new FrameLayout(getContext());
        // Taps inside a menu stay in the menu; a layout without a background of its own stays readable.
        panel.setClickable(true);
        panel.setBackgroundColor(Color.WHITE);
        panel.setVisibility(View.INVISIBLE);
        addView(panel, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return panel;
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_CONTENT
                ? (ViewGroup) activity.findViewById(android.R.id.content)
                : (ViewGroup) activity.getWindow().getDecorView();
        parent.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mMenu, true);
    }

    public void setSecondaryMenu(int layoutRes) {
        mSecondaryMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mSecondaryMenu, true);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /** The stand-in draws no shadow. */
    public void setShadowDrawable(int resId) {
    }

    /** The stand-in draws no shadow. */
    public void setSecondaryShadowDrawable(int resId) {
    }

    /** The stand-in draws no shadow. */
    public void setShadowWidthRes(int resId) {
    }

    public void setBehindWidthRes(int resId) {
        int width = getResources().getDimensionPixelSize(resId);
        mMenu.getLayoutParams().width = width;
        mSecondaryMenu.getLayoutParams().width = width;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    /** True while either menu shows, as in the library. */
    public boolean isMenuShowing() {
        return mMenu.getVisibility() == View.VISIBLE || isSecondaryMenuShowing();
    }

    public boolean isSecondaryMenuShowing() {
        return mSecondaryMenu.getVisibility() == View.VISIBLE;
    }

    public void showMenu() {
        show(mMenu, mSecondaryMenu);
    }

    public void showSecondaryMenu() {
        show(mSecondaryMenu, mMenu);
    }

    public void showContent() {
        boolean wasShowing = isMenuShowing();
        mMenu.setVisibility(View.INVISIBLE);
        mSecondaryMenu.setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
        if (wasShowing && mOnClosedListener != null) {
            mOnClosedListener.onClosed();
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void show(View menu, View other) {
        other.setVisibility(View.INVISIBLE);
        menu.setVisibility(View.VISIBLE);
        setBackgroundColor(Color.argb((int) (255 * mFadeDegree), 0, 0, 0));
        bringToFront();
    }

    /** With a menu showing, the content is covered: a tap on it closes the menu. Otherwise taps pass through. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isMenuShowing()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return true;
    }
}
