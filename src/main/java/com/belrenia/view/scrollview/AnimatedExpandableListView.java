package com.belrenia.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups can open with their rows fading in, and close with the rows
 * on screen fading out before the group collapses. The animation needs an
 * AnimatedExpandableListAdapter; with any other adapter the groups just open and close.
 */
public class AnimatedExpandableListView extends ExpandableListView {

  private static final int ANIMATION_DURATION = 300;

  private AnimatedExpandableListAdapter mAdapter;

  public AnimatedExpandableListView(Context context) {
    super(context);
  }

  public AnimatedExpandableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setAdapter(ExpandableListAdapter adapter) {
    super.setAdapter(adapter);
    mAdapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
  }

  /**
   * Rows of the group that are bound during the animation time fade in.
   */
  public boolean expandGroupWithAnimation(final int groupPos) {
    if (mAdapter != null) {
      mAdapter.mAnimatedGroup = groupPos;
      postDelayed(new Runnable() {
        @Override
        public void run() {
          if (mAdapter != null && mAdapter.mAnimatedGroup == groupPos) {
            mAdapter.mAnimatedGroup = -1;
          }
        }
      }, ANIMATION_DURATION);
    }
    return expandGroup(groupPos);
  }

  /**
   * The group's rows on screen fade out, then the group collapses. A group that is not expanded
   * is collapsed at once, which changes nothing.
   */
  public boolean collapseGroupWithAnimation(final int groupPos) {
    if (mAdapter == null || !isGroupExpanded(groupPos)) {
      return collapseGroup(groupPos);
    }
    boolean animated = false;
    int first = getFirstVisiblePosition();
    for (int i = 0; i < getChildCount(); i++) {
      long packed = getExpandableListPosition(first + i);
      if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
          && getPackedPositionGroup(packed) == groupPos) {
        getChildAt(i).startAnimation(fade(1f, 0f));
        animated = true;
      }
    }
    if (!animated) {
      return collapseGroup(groupPos);
    }
    postDelayed(new Runnable() {
      @Override
      public void run() {
        collapseGroup(groupPos);
      }
    }, ANIMATION_DURATION);
    return true;
  }

  private static AlphaAnimation fade(float from, float to) {
    AlphaAnimation animation = new AlphaAnimation(from, to);
    animation.setDuration(ANIMATION_DURATION);
    animation.setFillAfter(true);
    return animation;
  }

  /**
   * Subclasses give their child rows through getRealChildView and getRealChildrenCount;
   * getChildView and getChildrenCount are this class's, so that it can animate the rows.
   */
  public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

    private int mAnimatedGroup = -1;

    public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent);

    public abstract int getRealChildrenCount(int groupPosition);

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
      if (convertView != null) {
        // A recycled row may still hold the fade-out it had when its group closed.
        convertView.clearAnimation();
      }
      View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
      if (groupPosition == mAnimatedGroup) {
        view.startAnimation(fade(0f, 1f));
      }
      return view;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
      return getRealChildrenCount(groupPosition);
    }

  }

}
