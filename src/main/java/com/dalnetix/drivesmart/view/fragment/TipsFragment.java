/*
 * Lists the tips from Application.getTips() and opens a TipFragment for the one tapped.
 * onCreateView sets the title, reports the screen to AdTracker and the tag manager, and binds the
 * shared list through TipsListAdapter. onItemClick passes the row position to goToTipByPosition,
 * which indexes that same list, so row positions must match the list order.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Tip;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.view.TipsListAdapter;

import java.util.List;

/**
 * Fragment that shows a list of tips
 */
public class TipsFragment extends SlideMenuFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = TipsFragment.class.getSimpleName();

    private List<Tip> tips;

    private TipsListAdapter listAdapter;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(R.string.tips_title_bar);
        AdTracker.trackEvent("tips_list", "list of tips");
        TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Driving_tips::::Driving_tips_list",
                "Consejos_conduccion::::Lista_consejos_conduccion", "tips_list");

        View gv = inflater.inflate(R.layout.fragment_tips, null);

        listView = (ListView) gv.findViewById(R.id.listView);
        // The list is kept in a field so that goToTipByPosition reads the exact list the adapter
        // displays.
        tips = Application.getTips();

        // Load the list view.
        listAdapter = new TipsListAdapter(getActivity(), tips, R.layout.list_item_tips);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        return gv;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        goToTipByPosition(position);
    }

    /**
     * Method that continues to next screen with selected tip
     * @param pos position of tip
     */
    private void goToTipByPosition(int pos) {
        TipFragment tipFragment = new TipFragment();
        // The tip is set before switchFragment, so the new fragment already holds it when it is
        // switched in.
        tipFragment.setTip(tips.get(pos));
        switchFragment(tipFragment);
        // The event label is the title resource ID written as decimal text, so a tip without a
        // title resource is reported as "0".
        AdTracker.trackEvent("tips_detail", String.valueOf(tips.get(pos).getTitleResourceId()));
    }

}
