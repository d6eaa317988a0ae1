/*
 * Custom View that draws a row of small dots, one per item, centred vertically; setItensCount
 * changes the count and triggers a redraw.
 */
package com.belrenia.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BallIndicator extends View {

  private Paint mPaint;
  private int mItensCount = 3;

  public BallIndicator(Context context) {
    super(context);

    mPaint = new Paint();
  }

  public BallIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);

    mPaint = new Paint();
  }

  public BallIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    mPaint = new Paint();
  }

  @Override
  protected void onDraw(Canvas canvas) {

    // For width 200 and 3 items: 100 - 1 - 25 = 74, so dots of radius 5 sit at x 74, 59 and 44,
    // running left of centre.
    int inicioCircle = ((getWidth() / 2) - (mItensCount / 2) - 25);
    int centroVertical = getHeight() / 2;

    for (int i = 0; i < mItensCount; i++) {
      canvas.drawCircle((inicioCircle - 15 * i), centroVertical, 5, mPaint);
    }

    super.onDraw(canvas);
  }

  public void setItensCount (int itensCount) {

    mItensCount = itensCount;

    // Force calls onDraw()
    invalidate();
  }
}
