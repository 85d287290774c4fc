/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry serves.
 * Written from this app's calls (SlideMenuActivity), not from the library's code: a small working
 * menu that lies behind the content and is shown by moving the content aside.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds a menu view behind a content view. When the menu is shown, the content moves right and
 * leaves the behind offset of it on screen; the shadow is drawn at the content's left edge and the
 * part of the menu that is uncovered while dragging is darkened by the fade degree.
 */
public class SlidingMenu extends ViewGroup {

	/** Touch mode above: a horizontal drag anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu;
	private View mContent;

	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private int mTouchModeAbove;
	private boolean mSlidingEnabled = true;

	/** 0 when the content covers the menu, 1 when the menu is fully shown. */
	private float mOpenFraction;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private final Paint mFadePaint = new Paint();
	private float mDownX, mDownY, mDownFraction;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFadePaint.setColor(Color.BLACK);
	}

	/** Sets the view that lies behind the content. */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(mMenu, 0);
		mMenu.setVisibility(mOpenFraction > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/** Sets the view that covers the menu. */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(mContent);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** The part of the content, in pixels of the given dimension, that stays on screen while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** When disabled, touches no longer drag the menu open or closed. */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void showMenu() {
		mMenuShowing = true;
		setOpenFraction(1f);
	}

	public void showContent() {
		mMenuShowing = false;
		setOpenFraction(0f);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void setOpenFraction(float fraction) {
		mOpenFraction = Math.max(0f, Math.min(1f, fraction));
		if (mMenu != null) {
			mMenu.setVisibility(mOpenFraction > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private int getContentLeft() {
		return Math.round(mOpenFraction * getMenuWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mMenu != null) {
			mMenu.layout(0, 0, Math.max(0, width - mBehindOffset), height);
		}
		if (mContent != null) {
			int left = getContentLeft();
			mContent.layout(left, 0, left + width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = getContentLeft();
		if (left <= 0) {
			return;
		}
		// The uncovered menu darkens the more the content still covers it.
		int alpha = Math.round(mFadeDegree * (1f - mOpenFraction) * 255);
		if (alpha > 0) {
			mFadePaint.setAlpha(alpha);
			canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
		}
		if (mShadowDrawable != null && mShadowWidth > 0) {
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// A touch on the content beside a shown menu belongs to the menu: it closes it.
			return mMenuShowing && ev.getX() >= getContentLeft();
		case MotionEvent.ACTION_MOVE:
			return checkDragStart(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || checkDragStart(ev)) {
				float dx = ev.getX() - mDownX;
				int menuWidth = getMenuWidth();
				if (menuWidth > 0) {
					setOpenFraction(mDownFraction + dx / menuWidth);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				if (mOpenFraction > 0.5f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing && ev.getX() >= getContentLeft()) {
				showContent();
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				setOpenFraction(mMenuShowing ? 1f : 0f);
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownFraction = mOpenFraction;
		mDragging = false;
	}

	/**
	 * A horizontal move beyond the touch slop starts a drag: to the right over the content when
	 * the menu is hidden and the touch mode is full screen, to the left when the menu shows.
	 */
	private boolean checkDragStart(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			if ((!mMenuShowing && dx > 0 && mTouchModeAbove == TOUCHMODE_FULLSCREEN) || (mMenuShowing && dx < 0)) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}
}
