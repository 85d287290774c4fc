/*
 * Feeds the pages of one tutorial to the ViewPager in TutorialActivity, taking the Tutorial from
 * Tutorials and asking it for each page view.
 */
package com.dalnetix.drivesmart.tutorials;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class DynamicPagerAdapter extends PagerAdapter {

	private Tutorial tutorial;

	public DynamicPagerAdapter(TutorialActivity activity, TutorialType tutorialType) {
		tutorial = Tutorials.getTutorial(activity, tutorialType);
        // A null tutorial finishes the activity; getCount then reports 0, so the pager shows no
        // pages.
        if (tutorial == null) activity.finish();
	}

	@Override
	public int getCount() {
		return tutorial == null ? 0 : tutorial.getNumberOfPages();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	/**
	 * Adds the page view at index 0 of the pager and returns the view itself as the page key,
	 * which isViewFromObject compares by identity. If adding fails, the view is fetched again and
	 * detached from any current parent before it is added.
	 */
	@Override
	public Object instantiateItem(View collection, int position) {
		View view;
		int j = 0;

		try {
			view = tutorial.getViewByPosition(position);
			((ViewPager) collection).addView(view, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// Retry once with a fresh view
			if (j<5) {
				view = tutorial.getViewByPosition(position);
				if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
				((ViewPager) collection).addView(view, 0);
				j++;
			} else {
				view = null;
			}
		}
		return view;
	}

	
	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewPager) collection).removeView((View) object);
	}

}
