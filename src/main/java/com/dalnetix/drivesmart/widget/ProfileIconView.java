/*
 * Shows a picture cropped to the shape of a mask bitmap, with a border drawn over it, and falls
 * back to a default picture until one is supplied. initialize decodes the mask, border and default
 * images. setSourceBitmap composes any source into a new cached bitmap the size of the mask.
 * onMeasure asks for the mask's size, and onDraw draws the cached bitmap, building it from the
 * default picture on first draw.
 */
package com.dalnetix.drivesmart.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.dalnetix.drivesmart.de.R;

public class ProfileIconView extends View {
  private Bitmap mFinal, mAlphaMask, mBorder, mDefault;
  private Paint mPaint;

  public ProfileIconView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, null);
  }

  public ProfileIconView(Context context) {
    super(context);
    initialize(context, null);
  }

  /**
   * On an OutOfMemoryError with no options, retries once with sampling 1, no dithering and
   * purgeable bitmaps; a second failure, now with options, is rethrown.
   */
  public void initialize(Context context, BitmapFactory.Options opts) {
    try {
      if (isInEditMode()) {
        setBackgroundColor(Color.CYAN);
      } else {
        Resources res = context.getResources();

        mPaint = new Paint();
        // Bitmap filtering stays off for every draw made with this shared paint, both while
        // composing and in onDraw.
        mPaint.setFilterBitmap(false);

        if(opts == null) {
          mBorder = BitmapFactory.decodeResource(res, R.drawable.hexagon_user_border);
          mAlphaMask = BitmapFactory.decodeResource(res, R.drawable.hexagon_user_alpha);
          mDefault = BitmapFactory.decodeResource(res, R.drawable.profile);
        } else {
          mBorder = BitmapFactory.decodeResource(res, R.drawable.hexagon_user_border, opts);
          mAlphaMask = BitmapFactory.decodeResource(res, R.drawable.hexagon_user_alpha, opts);
          mDefault = BitmapFactory.decodeResource(res, R.drawable.profile, opts);
        }
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      if (opts != null)
        throw e;

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 1;
      options.inDither = false;
      options.inPurgeable = true;

      initialize(context, options);
    }
  }

  public void setSourceBitmap(Bitmap source) {
    try {
      Bitmap previous = mFinal;

      int width = mAlphaMask.getWidth();
      int height = mAlphaMask.getHeight();
      // Needs initialize to have decoded the mask outside edit mode. A null mask throws here and
      // is caught below, leaving the cached picture unchanged.
      Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);

      Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas mCanvas = new Canvas(result);

      mCanvas.drawBitmap(scaled, 0, 0, mPaint);
      // DST_IN keeps the scaled picture only where the mask has alpha, and scales the picture's
      // alpha by the mask's.
      mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

      mCanvas.drawBitmap(mAlphaMask, 0, 0, mPaint);
      // Reset before the border so the border is drawn with normal blending on top, and so onDraw
      // later draws with plain blending on the same paint.
      mPaint.setXfermode(null);
      
      mCanvas.drawBitmap(mBorder, 0, 0, mPaint);

      // The old cached bitmap is recycled only after the new one replaces it, so mFinal does not
      // point to a recycled bitmap.
      mFinal = result;
      if (previous != null)
        previous.recycle();
      // createScaledBitmap returns the source itself when no scaling is needed
      if (scaled != source)
        scaled.recycle();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (isInEditMode()) {
      setMeasuredDimension(180, 180);
    } else {
      int desiredWidth = mAlphaMask.getWidth();
      int desiredHeight = mAlphaMask.getHeight();

      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      int heightSize = MeasureSpec.getSize(heightMeasureSpec);

      int width;
      int height;

      // Each side uses the exact size when one is given, otherwise the mask's size capped by the
      // limit. A 200 px mask with AT_MOST 150 gives 150; with no limit it gives 200.
      if (widthMode == MeasureSpec.EXACTLY)
        width = widthSize;
      else if (widthMode == MeasureSpec.AT_MOST)
        width = Math.min(desiredWidth, widthSize);
      else
        width = desiredWidth;

      if (heightMode == MeasureSpec.EXACTLY)
        height = heightSize;
      else if (heightMode == MeasureSpec.AT_MOST)
        height = Math.min(desiredHeight, heightSize);
      else
        height = desiredHeight;

      setMeasuredDimension(width, height);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    try {
      if (!isInEditMode()) {
        if (mFinal == null)
          setSourceBitmap(mDefault);
        
        // Drawn unscaled from the top-left corner, so a measured size smaller than the mask crops
        // it.
        canvas.drawBitmap(mFinal, 0, 0, mPaint);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
