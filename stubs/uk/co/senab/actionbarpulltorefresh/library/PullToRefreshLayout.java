/*
 * Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no
 * registry serves at this API. Written from this app's calls (WallFragment, CommunityFragment), not
 * from the library's code.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Holds the pullable views. A pull down on one of them, while it shows its top, draws a bar that
 * grows along the top edge; released beyond a fifth of the layout's height, it starts the refresh:
 * the bar fills the width and the listener is told, until {@link #setRefreshComplete()}.
 */
public class PullToRefreshLayout extends FrameLayout {

	private static final float REFRESH_DISTANCE_FRACTION = 0.2f;
	private static final int BAR_COLOR = 0xFF33B5E5;

	private int[] pullableIds;
	private OnRefreshListener listener;
	private boolean refreshing;

	private final int touchSlop;
	private final float barHeight;
	private final Paint barPaint = new Paint();
	private View pulledView;
	private float initialX, initialY;
	private boolean dragging;
	private float pullDistance;

	public PullToRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		barHeight = 4 * context.getResources().getDisplayMetrics().density;
		barPaint.setColor(BAR_COLOR);
	}

	void setPullableIds(int[] ids) {
		pullableIds = ids;
	}

	void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Ends the refresh that a pull started.
	 */
	public void setRefreshComplete() {
		refreshing = false;
		pullDistance = 0;
		invalidate();
	}

	private float refreshDistance() {
		return getHeight() * REFRESH_DISTANCE_FRACTION;
	}

	/** The pullable view under the point, or null. */
	private View pullableViewAt(float x, float y) {
		if (pullableIds == null) {
			return null;
		}
		Rect rect = new Rect();
		for (int id : pullableIds) {
			View view = findViewById(id);
			if (view != null && view.getVisibility() == View.VISIBLE) {
				view.getDrawingRect(rect);
				offsetDescendantRectToMyCoords(view, rect);
				if (rect.contains((int) x, (int) y)) {
					return view;
				}
			}
		}
		return null;
	}

	private void startTouch(MotionEvent ev) {
		initialX = ev.getX();
		initialY = ev.getY();
		dragging = false;
		pullDistance = 0;
		pulledView = refreshing || listener == null ? null : pullableViewAt(initialX, initialY);
	}

	/** A downward move beyond the touch slop, with the pulled view at its top, starts a pull. */
	private boolean checkPullStart(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		float dx = ev.getX() - initialX;
		if (!dragging && pulledView != null && dy > touchSlop && dy > Math.abs(dx) && !pulledView.canScrollVertically(-1)) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkPullStart(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return pulledView != null;
		case MotionEvent.ACTION_MOVE:
			if (checkPullStart(ev)) {
				pullDistance = Math.max(0, ev.getY() - initialY);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging && pullDistance >= refreshDistance()) {
				refreshing = true;
				invalidate();
				listener.onRefreshStarted(pulledView);
			} else {
				pullDistance = 0;
				invalidate();
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			pullDistance = 0;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float width;
		if (refreshing) {
			width = getWidth();
		} else {
			width = getWidth() * Math.min(1f, pullDistance / Math.max(1f, refreshDistance()));
		}
		if (width > 0) {
			float left = (getWidth() - width) / 2;
			canvas.drawRect(left, 0, left + width, barHeight, barPaint);
		}
	}
}
