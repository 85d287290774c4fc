package com.dalnetix.drivesmart.tutorials;

import android.view.View;

/**
 * Base of every tutorial that {@link Tutorials} returns. {@link DynamicPagerAdapter} asks it for
 * the number of pages and for the view of each page.
 */
public abstract class Tutorial {

	/**
	 * @return number of pages of the tutorial.
	 */
	protected abstract int getNumberOfPages();

	/**
	 * @param position page index, from 0 to {@link #getNumberOfPages()} - 1.
	 * @return view of the page.
	 */
	protected abstract View getViewByPosition(int position);
}
