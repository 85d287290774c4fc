/*
 * Paints three concentric half-rings over an image, for turns, braking and acceleration, each
 * covering the part of its ring beyond a percentage value. It animates the three rings from zero
 * up to their values. setValues stores the targets and restarts the counter. onDraw draws the arcs
 * from the current values and keeps posting the animator, which raises them by a step and
 * invalidates, until the counter passes 103. All geometry is taken as percentages of the view
 * width.
 */
package com.dalnetix.drivesmart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RainbowView extends ImageView {
  private static final float xOffset_percent = .2f;
  private static final float yOval_percent = .4f;

  /**
   * Ring insets and stroke widths, in percent of view width, from the outer ring (turns) to the
   * inner ring (acceleration).
   */
  private static final float[] borders_percent = { 14.5f, 24f, 33.3f };
  private static final float[] widths_percent = { 9.9f, 9.9f, 9.7f };

  private static final int animStep = 3;

  private Paint paint;
  private RectF oval;
  private float height;
  private float width;
  private float turns;
  private float brake;
  private float accel;
  private float c_turns, c_brake, c_accel;

  private float[] borders;
  private float[] widths;
  private float left, top, right, bottom;
  private int animCounter;

  private Handler handler;
  private Runnable animator = new Runnable() {
    @Override
    public void run() {
      // Progress is clamped at 1. Each tick adds 3 and ticks stop once animCounter passes 103, so
      // about 35 ticks. setValues resets animCounter, so the animation replays for new values.
      float process = (Math.min(animCounter, 100) / 100f);

      c_turns = turns * process;
      c_brake = brake * process;
      c_accel = accel * process;

      animCounter += animStep;
      invalidate();
    }
  };

  public RainbowView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public RainbowView(Context context) {
    super(context);
    initialize();
  }

  private void initialize() {
    setScaleType(ScaleType.FIT_END);
    setBackgroundColor(Color.WHITE);

    c_turns = 0;
    c_brake = 0;
    c_accel = 0;

    animCounter = 0;
    handler = new Handler();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Height follows width alone, so 460 px wide gives 200 px tall; the height spec is ignored.
    setMeasuredDimension(width, (int) (width / 2.3));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (paint == null)
      initTools();

    if (isInEditMode()) {
      c_turns = 100;
      c_brake = 27;
      c_accel = 58;
    }

    drawArc(canvas, borders[0], widths[0], c_turns);
    drawArc(canvas, borders[1], widths[1], c_brake);
    drawArc(canvas, borders[2], widths[2], c_accel);

    // Drawing and the animator form a loop: each frame schedules the next tick 10 ms later until
    // the counter passes 103.
    if (!isInEditMode() && animCounter <= 103)
      handler.postDelayed(animator, 10);
  }

  public void setValues(final int turns, final int brakes, final int accels) {
    this.turns = turns;
    this.brake = brakes;
    this.accel = accels;
    animCounter = 0;
    invalidate();
  }

  public void setValues(final double turns, final double brakes, final double accels) {
    // Fractions are truncated, so 27.9 becomes 27.
    this.turns = (int) turns;
    this.brake = (int) brakes;
    this.accel = (int) accels;
    animCounter = 0;
    invalidate();
  }

  private void initTools() {
    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
    paint.setAlpha(237);

    // width must be set before any toPx call below, since toPx scales by it. Geometry is computed
    // only on first draw, so later size changes are not picked up.
    width = getWidth() / 1f;
    height = getHeight() / 1f;

    oval = new RectF();
    // For a view 1000 px wide and 434 px tall: left is -2, right 998, top -69 and bottom 939, so
    // the oval's center sits near the bottom edge. The insets are then 145, 240 and 333 px, and
    // the strokes 99, 99 and 97 px.
    left = 0f - toPx(xOffset_percent);
    right = left + width;
    top = height - (right / 2f) - toPx(yOval_percent);
    bottom = top + width + (toPx(yOval_percent) * 2f);

    int count = borders_percent.length;
    borders = new float[count];
    widths = new float[count];
    for (int i = 0; i < count; i++) {
      borders[i] = toPx(borders_percent[i]);
      widths[i] = toPx(widths_percent[i]);
    }
  }

  private void drawArc(Canvas canvas, float border, float width, float percent) {
    // Angles run clockwise from the right, so 180 is the left end. For 27, arc is 48.6 and the
    // stroke starts at 228.6 degrees and sweeps 131.6 to reach the right end, covering the ring
    // beyond the value. At 100 only a 0.2 degree sliver remains.
    float arc = ((percent * 180) / 100f);
    oval.set(left + border, top + border, right - border, bottom - border);

    paint.setStrokeWidth(width);
    canvas.drawArc(oval, 180 + arc, 180.2f - arc, false, paint);
  }

  private float toPx(float swPercent) {
    return (width / 100f) * swPercent;
  }
}
