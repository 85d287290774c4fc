/*
 * Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no
 * registry serves at this API. Written from this app's calls (WallFragment, CommunityFragment), not
 * from the library's code.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Told when a pull down starts a refresh.
 */
public interface OnRefreshListener {

	/**
	 * @param view the pullable view that was pulled down
	 */
	void onRefreshStarted(View view);
}
