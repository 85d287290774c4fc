/*
 * Dialog that lists string resource ids as rows and shows a check image on rows whose positions
 * are in the selected list. Callers set the ids, the selection, the title and the listener before
 * calling show(), which skips display when there are no items, or only one item unless the
 * constructor flag allows it. Ids, selection, title and flag survive recreation through the
 * saved-state bundle. Row taps go to the listener with the position and whether that row was
 * checked, and onStop notifies the listener too.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.SettingsItem;
import com.dalnetix.drivesmart.security.Debugger;

import java.util.ArrayList;
import java.util.List;

public class SelectionDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    
	private static final String TAG = "SelectionDialogFragment";
	private static final String STATE_ITEMS = "selection_items";
	private static final String STATE_SELECTED = "selection_selected";
	private static final String STATE_TITLE = "selection_title";
	private static final String STATE_UNIQUE = "selection_unique";
	
	private SelectionDialogListener listener;
	private SelectionListAdapter listAdapter;
	private List<Integer> items;
	private List<SettingsItem> settingItems;
	private ListView listView;
	private List<Integer> selectedPositions;
	private String title = null;
	private boolean appearPopUpIfIsUniqueElement = false;
	
	// ----- DialogFragment override -----
	
	public SelectionDialogFragment() {
		super();
	}
	
	/**
	 * Passing true lets a list with a single entry still be shown.
	 */
	public SelectionDialogFragment(boolean appearPopUpIfIsUniqueElement) {
		super();
		this.appearPopUpIfIsUniqueElement = appearPopUpIfIsUniqueElement;
			}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored values replace anything set through setters, and the flag falls back to its
		// current value when the key is missing.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(STATE_ITEMS))
				items = savedInstanceState.getIntegerArrayList(STATE_ITEMS);
			if (savedInstanceState.containsKey(STATE_SELECTED))
				selectedPositions = savedInstanceState.getIntegerArrayList(STATE_SELECTED);
			title = savedInstanceState.getString(STATE_TITLE);
			appearPopUpIfIsUniqueElement = savedInstanceState.getBoolean(STATE_UNIQUE, appearPopUpIfIsUniqueElement);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (items != null)
			outState.putIntegerArrayList(STATE_ITEMS, new ArrayList<>(items));
		if (selectedPositions != null)
			outState.putIntegerArrayList(STATE_SELECTED, new ArrayList<>(selectedPositions));
		outState.putString(STATE_TITLE, title);
		outState.putBoolean(STATE_UNIQUE, appearPopUpIfIsUniqueElement);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Has to run before the content view is added, and onCreateView is early enough for that.
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);	
		// A transparent window background lets the layout's own shape show.
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								
		View layout = inflater.inflate(R.layout.fragment_selection_dialog, null);
		
		TextView txt_title_popup = (TextView) layout.findViewById(R.id.txt_title_popup);
		LinearLayout ll_title = (LinearLayout) layout.findViewById(R.id.ll_title);		
		
		// The title bar is hidden when the title is null or empty.
		if(title != null && ! title.equals("")){
			txt_title_popup.setText(title);
			ll_title.setVisibility(View.VISIBLE);
		}
		else
			ll_title.setVisibility(View.GONE);
		
		listView = (ListView) layout.findViewById(R.id.listView);
		// The adapter is backed by the resource id list from setItemPositions, one row per id.
		listAdapter = new SelectionListAdapter(this.getActivity(), items);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);		
				
		return layout;
	}
	
	/**
	 * Redraws the rows after the caller changes the item or selection lists in place, and it needs
	 * onCreateView to have created listAdapter first.
	 */
	public void updateResults() {
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View child, int position, long id) {
		
		if (listener != null) {
		    // Checked state is read from the check image visibility set by getView, so it reflects
		    // the state before this tap.
		    SelectionListAdapter.ViewHolder holder = (SelectionListAdapter.ViewHolder) child.getTag();
			listener.onSelectionDialogResult(position, holder.check.getVisibility() == View.VISIBLE);
		}
		
	}
	
	@Override
	public void onStop() {
		// Runs whenever the fragment stops, including when the app goes to the background, so
		// onDismissDialog fires then as well.
		super.onStop();
		
		if (listener != null)
			listener.onDismissDialog();
	}
	
	@Override
	public void show(FragmentManager fragmentManager, String tag) {
		// Don't show if there are no items, or only one item 
	    // unless the flag allows showing a single element
		if ((items==null) || ((items.size() == 1) && (!appearPopUpIfIsUniqueElement))) {
			Debugger.debug(TAG, "items.size=" + (((items==null)) ? "null" :items.size()) + 
			        ". Not showing dialog.");
		} else {
			super.show(fragmentManager, tag);
		}
		
	}
	
	// ----- Setters & Getters -----
	
	public void setListener(SelectionDialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Kept only for getItems, because rows come from setItemPositions.
	 */
	public void setItems(List<SettingsItem> items ){
		this.settingItems = items;
	}
	public List<SettingsItem> getItems(){
		return settingItems;
	}	
	public void setTitle(String title){
		this.title = title;
	}
	
	// Set selected positions
	public void setSelected(List<Integer> selected) {
		this.selectedPositions = selected;
	}
	
	// Set single selected item
	public void setSelected(int position) {
	    // Replaces any earlier selection with a list holding just this position.
	    selectedPositions = new ArrayList<>();
	    selectedPositions.add(position);
    }
	
	public void setItemPositions(List<Integer> browserItems) {
		this.items = browserItems;
	}	
	
	public class SelectionListAdapter extends ArrayAdapter<Integer> {
	    
	    private LayoutInflater inflator = null;
	    
	    public SelectionListAdapter(Context context, List<Integer> items)
	    {
	        super(context, R.layout.list_item_selection, R.id.name, items);
	        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	        
	        ViewHolder holder = null;
	        
            // Recycled rows reuse their ViewHolder, so the lookups happen once per inflated row.
            if (convertView == null) {
                convertView = this.inflator.inflate(R.layout.list_item_selection, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.check = (ImageView) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            Integer item = getItem(position);
            // setText with an int treats the value as a string resource id.
            holder.text.setText(item.intValue());
            boolean mustCheck = false;
            // Check if checked or not
            for (int i = 0; i < selectedPositions.size(); i++){            	
            	if (selectedPositions.get(i) == position)
            		mustCheck = true;
            	
            }            
        
            // Visibility is set on every bind because a recycled row still carries the previous
            // row's state.
            holder.check.setVisibility(mustCheck ? View.VISIBLE : View.GONE);            
            
            return convertView;
	    }
	    
	    public Integer getItem(int index) {
	        return super.getItem(index);
	    }
	    
	    public class ViewHolder {
	        private TextView text;
	        public ImageView check;
	    }
	}
	
	
	// ----- Listener -----	
	
	public interface SelectionDialogListener {		
		/**
		 * The position is the index of the tapped row, and isChecked is that row's state before
		 * the tap.
		 */
		void onSelectionDialogResult(int position, boolean isChecked);		
		void onDismissDialog();
	}

	
}
