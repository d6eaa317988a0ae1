package com.belrenia.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.belrenia.mundojuridico.util.network.image.VolleyImageView;

/**
 * A VolleyImageView (an image loaded from a URL through Volley) drawn inside the largest circle
 * centred in the view, like CircleImageView. positionItem is free for the caller to note which list
 * row the view shows.
 */
public class CircularImageView extends VolleyImageView {

  public int positionItem;

  private final Path mCircle = new Path();

  public CircularImageView(Context context) {
    super(context);
  }

  public CircularImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    mCircle.reset();
    mCircle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
    canvas.clipPath(mCircle);
    super.onDraw(canvas);
  }

}
