package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnetix.drivesmart.de.R;

/**
 * List that asks its {@link OnLoadMoreListener} for the next page when the user scrolls to its
 * end. A footer shows a progress bar while the page loads; the listener ends the load with
 * {@link #onLoadMoreComplete()}, and no other page is asked for until then.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		/**
		 * Called when the end of the list is reached: load the next page.
		 */
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private View mProgressBarLoadMore;
	private boolean mIsLoadingMore = false;
	private int mCurrentScrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		mProgressBarLoadMore = footer.findViewById(R.id.load_more_progressBar);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll of the user asks for a page: layout passes also call onScroll, with the
		// state idle.
		if (mOnLoadMoreListener == null || mIsLoadingMore || mCurrentScrollState == SCROLL_STATE_IDLE) {
			return;
		}

		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			mIsLoadingMore = true;
			mProgressBarLoadMore.setVisibility(View.VISIBLE);
			mOnLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Ends the current load: hides the progress bar, and the next scroll to the end asks for a
	 * page again.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mProgressBarLoadMore.setVisibility(View.GONE);
	}

	/**
	 * Lets the next scroll to the end ask for a page even while a load is under way, for a list
	 * whose content was replaced before that load ended. The progress bar stays as it is.
	 */
	public void cancelOnLoadMoreComplete() {
		mIsLoadingMore = false;
	}
}
