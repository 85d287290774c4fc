package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsLanguage;

import java.util.List;
import java.util.Locale;

/**
 * Adapter to show the badges in a list or grid view 
 * 
 */
public class BadgesListAdapter extends ArrayAdapter<BadgesListAdapter.BadgeItem> {

    /**
     * Internal class to handle the badge object together with
     * a flag whether the badge is unlocked
     * 
     */
    public static class BadgeItem {
        
        /**
         * The badge
         */
        public Badge badge;
        
        /**
         * Flag whether the badge is unlocked
         */
        public boolean unlocked;
    }
    
    /**
     * ViewHolder pattern to speed up the view
     * 
     */
    class ViewHolder {
        private ImageView   iconBadge;
        private TextView    txtBadgeTitle;
        private TextView    txtBadgeText;
    }
	
    /**
     * Layout XML id as type; differs in some components in list and grid cells
     */
    private int layoutId;
    
    /**
     * Drawable to show in locked cells
     */
    private int defaultImageId;
    
    /**
     * Flag whether the unlocked items can be clicked
     */
    private boolean clickable;
	
    /**
	 * Inflater to inflate the views
	 */
    private LayoutInflater inflator = null;
    
    /**
     * Android context
     */
    private Context context;
    
	/**
	 * Image downloader to show the badges in grid view
	 */
	private ImageDownloader imageDownloader;

	/**
	 * Constructor
	 * @param context The android context
	 * @param layoutRes The layout resource id
	 * @param data The badge list
	 */
	public BadgesListAdapter(Context context, int defaultImageId, int layoutRes, List<BadgeItem> data, boolean clickable) {
		// This id is only used by ArrayAdapter's own getView. getView is overridden below, so the
		// id never drives inflation.
		super(context, R.id.txtBadgeTitle, data);
		this.context = context;
		this.layoutId = layoutRes;
		this.defaultImageId = defaultImageId;
		this.clickable = clickable;
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new ImageDownloader();
	}
	
	 /**
     * Constructor
     * @param context The android context
     * @param layoutRes The layout resource id
     * @param data The badge list
     */
    public BadgesListAdapter(Context context, int defaultImageId, int layoutRes, List<BadgeItem> data) {
        this(context, defaultImageId, layoutRes, data, true);
    }

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		ViewHolder vhItem;
		
		if (convertView == null) {
			// With a null parent, the root layout params from the XML are not applied.
			convertView = inflator.inflate(layoutId, null);
			vhItem = new ViewHolder();
			vhItem.iconBadge = (ImageView) convertView.findViewById(R.id.iconBadge);
			vhItem.txtBadgeTitle = (TextView) convertView.findViewById(R.id.txtBadgeTitle);
			
			vhItem.txtBadgeText = (TextView) convertView.findViewById(R.id.txtBadgeText);
			
			convertView.setTag(vhItem);
		}
		else {
			vhItem = (ViewHolder) convertView.getTag();
		}
		
		BadgeItem item = getItem(pos);
		vhItem.txtBadgeTitle.setText(UtilsLanguage.toUpperCase(item.badge.getName(), Locale.getDefault()));
		
		// txtBadgeText exists only in some layouts. Colors are set only when it does, so without
		// it the title keeps its inflated color.
		if (vhItem.txtBadgeText != null) {
		    vhItem.txtBadgeText.setText(item.badge.getAllBadgesText());
		}
		
		// Both branches set the icon, so a recycled cell never keeps the previous badge's image.
		if (item.unlocked) {
			imageDownloader.download(item.badge.getLargeImageURL(),vhItem.iconBadge);
			if (vhItem.txtBadgeText != null) {
			    vhItem.txtBadgeTitle.setTextColor(context.getResources().getColor(R.color.blue));
			    vhItem.txtBadgeText.setTextColor(context.getResources().getColor(R.color.grey));
			}
		} else {
			vhItem.iconBadge.setImageResource(defaultImageId);
			if (vhItem.txtBadgeText != null) {
			    vhItem.txtBadgeTitle.setTextColor(context.getResources().getColor(R.color.text_grey));
			    vhItem.txtBadgeText.setTextColor(context.getResources().getColor(R.color.text_grey));
			}
		}

		return convertView;
	}
	
	@Override
	public boolean isEnabled(int pos) {
	    // Locked badges are never clickable, and no badge is when clickable is false.
	    return clickable && getItem(pos).unlocked;
	}
	
	@Override
	public BadgeItem getItem(int position) {
	    return super.getItem(position);
	}
}
