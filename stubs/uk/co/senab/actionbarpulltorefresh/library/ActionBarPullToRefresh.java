/*
 * Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no
 * registry serves at this API. Written from this app's calls (WallFragment, CommunityFragment), not
 * from the library's code.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Sets up a {@link PullToRefreshLayout}: {@code from(activity).insertLayoutInto(group)
 * .theseChildrenArePullable(ids).listener(listener).setup(layout)}.
 */
public class ActionBarPullToRefresh {

	public static SetupBuilder from(Activity activity) {
		return new SetupBuilder();
	}

	/**
	 * Collects the settings that {@link #setup(PullToRefreshLayout)} applies.
	 */
	public static class SetupBuilder {
		private ViewGroup viewGroup;
		private int[] pullableIds;
		private OnRefreshListener listener;

		/**
		 * The layout takes the group's children and becomes its only child.
		 */
		public SetupBuilder insertLayoutInto(ViewGroup viewGroup) {
			this.viewGroup = viewGroup;
			return this;
		}

		/**
		 * The views with these ids start a refresh when pulled down from their top.
		 */
		public SetupBuilder theseChildrenArePullable(int... viewIds) {
			this.pullableIds = viewIds;
			return this;
		}

		public SetupBuilder listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			if (viewGroup != null) {
				while (viewGroup.getChildCount() > 0) {
					View child = viewGroup.getChildAt(0);
					viewGroup.removeViewAt(0);
					layout.addView(child, child.getLayoutParams());
				}
				viewGroup.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			layout.setPullableIds(pullableIds);
			layout.setOnRefreshListener(listener);
		}
	}
}
