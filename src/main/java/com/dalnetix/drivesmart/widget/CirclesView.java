/*
 * Draws a ring whose color shows a force level, plus two shadow rings shifted in a given
 * direction. update sets the center, radius, color and shadow offsets from the current size and
 * invalidates. onDraw then paints from those shared fields, and on first draw computes the center
 * and radius itself in case update has not run yet. Any non-zero force schedules a return to the
 * still state one second later.
 */
package com.dalnetix.drivesmart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.dalnetix.drivesmart.de.R;

public class CirclesView extends View {
  private static final String TAG = CirclesView.class.getSimpleName();

  /**
   * Direction codes for update; any other value leaves both offsets at zero.
   */
  public static final int DIRECTION_RIGHT = 0;
  public static final int DIRECTION_LEFT = 1;
  public static final int DIRECTION_UP = 2;
  public static final int DIRECTION_DOWN = 3;

  private Paint paint;
  private int color;
  private float x, y, radius;
  private float offsetX, offsetY;
  private int colorStill;
  private int colorNormal;
  private int colorLow;
  private int colorMedium;
  private int colorHigh;
  private int colorShadow1;
  private int colorShadow2;

  public CirclesView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context);
  }

  public CirclesView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public CirclesView(Context context) {
    super(context);
    initialize(context);
  }

  /**
   * Outside edit mode, loads the five level colors and two shadow colors once and starts in the
   * still color. In edit mode they all stay 0 and onDraw draws in cyan instead.
   */
  private void initialize(Context context) {
    if(!isInEditMode()) {
      colorStill = context.getResources().getColor(R.color.circles_still);
      colorNormal = context.getResources().getColor(R.color.circles_normal);
      colorLow = context.getResources().getColor(R.color.circles_low);
      colorMedium = context.getResources().getColor(R.color.circles_medium);
      colorHigh = context.getResources().getColor(R.color.circles_high);
      colorShadow1 = context.getResources().getColor(R.color.circles_shadow_1);
      colorShadow2 = context.getResources().getColor(R.color.circles_shadow_2);

      this.color = colorStill;
    }
  }

  /**
   * Reads the current size, so it gives a zero radius if called before layout.
   */
  public void update(int direction, float force) {
    offsetX = 0;
    offsetY = 0;
    color = colorStill;
    x = getWidth() / 2;
    y = getHeight() / 2;
    radius = getWidth() / 5;

    // The thresholds pick the level: force 0.5 gives the low color, and 0.8 or more gives the high
    // color. Negative force falls into the normal color.
    if (force == 0.0f)
      color = colorStill;
    else if (force < 0.4)
      color = colorNormal;
    else if (force < 0.6)
      color = colorLow;
    else if (force < 0.8)
      color = colorMedium;
    else
      color = colorHigh;

    // The offset is at most half the radius, scaled by force: a width of 500 gives radius 100, so
    // force 0.5 moves the shadows 25 px.
    float move = (radius / 2f) * force;
    if (direction == DIRECTION_RIGHT)
      offsetX = move;
    else if (direction == DIRECTION_LEFT)
      offsetX = -move;
    else if (direction == DIRECTION_UP)
      offsetY = -move;
    else if (direction == DIRECTION_DOWN)
      offsetY = move;

    invalidate();

    // Fall back to the still state after a second
    Handler handler = new Handler();
    Runnable restore = new Runnable() {
      @Override
      public void run() {
        // Force 0 gives zero offset and the still color, and posts nothing, so the restore does
        // not repeat.
        update(1, 0f);
      }
    };
    if (force != 0f)
      handler.postDelayed(restore, 1000);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (paint == null)
      initTools();

    if (isInEditMode()) {
      paint.setColor(Color.CYAN);
      canvas.drawCircle(x, y, radius, paint);
    } else {
      // Shadows are drawn first so the colored ring stays on top. The outer shadow sits 2% further
      // out (25.5 px for a 25 px offset), while the colored ring keeps the center.
      paint.setColor(colorShadow2);
      paint.setStrokeWidth(4);
      canvas.drawCircle(x + (offsetX * 1.02f), y + (offsetY * 1.02f), radius, paint);

      paint.setColor(colorShadow1);
      paint.setStrokeWidth(4);
      canvas.drawCircle(x + offsetX, y + offsetY, radius, paint);

      paint.setColor(color);
      paint.setStrokeWidth(7);
      canvas.drawCircle(x, y, radius, paint);
    }
  }

  private void initTools() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);

    x = getWidth() / 2;
    y = getHeight() / 2;
    radius = getWidth() / 5;
  }
}
