package com.dalnetix.drivesmart.util;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.dalnetix.drivesmart.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class LoadMoreListViewTest {

    private int loads;

    /** A user scroll that shows the end asks for one page; the next waits until the load completes. */
    @Test
    public void endOfListAsksForOnePageAtATime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadMoreListView list = new LoadMoreListView(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 30; i++) {
            rows.add("event " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });

        // 30 rows and the footer: 31 items.
        list.onScroll(list, 21, 10, 31);            // a layout pass, not a scroll of the user
        assertEquals(0, loads);

        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScroll(list, 10, 10, 31);            // end not reached
        assertEquals(0, loads);
        list.onScroll(list, 21, 10, 31);
        assertEquals(1, loads);
        list.onScroll(list, 21, 10, 31);            // still loading
        assertEquals(1, loads);

        list.onLoadMoreComplete();
        list.onScroll(list, 21, 10, 31);
        assertEquals(2, loads);
        list.cancelOnLoadMoreComplete();
        list.onScroll(list, 21, 10, 31);
        assertEquals(3, loads);
    }
}
