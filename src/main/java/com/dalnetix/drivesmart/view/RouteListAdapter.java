/*
 * Shows route events, one row per RouteItem. Each item's warning level and type are turned by
 * RouteViewHelper into a title, pin image and colour, and its distance is formatted as kilometres.
 * The description line is hidden for one particular app id or when the item has no title text.
 * Rows are reused through a ViewHolder kept in the view tag.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.RouteItem;
import com.dalnetix.drivesmart.recorder.DriveRecorder;
import com.dalnetix.drivesmart.util.RouteViewHelper;
import com.dalnetix.drivesmart.util.UtilsView;

import java.util.List;

public class RouteListAdapter extends ArrayAdapter<RouteItem> {
	
	class ViewHolder
	{
    	private ImageView imgPin;
    	private TextView txtTitle;
    	private TextView txtDescription;
    	private TextView txtDistance;
	}
	
    private LayoutInflater inflator = null;
    
    public RouteListAdapter(Context context, List<RouteItem> items){
    	// Resource id 0 is passed because getView inflates its own layout and never uses the
    	// default one.
    	super(context, 0, items);
        inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
    	
    	ViewHolder holder = null;
    	if(convertView == null)
    	{
            int layoutId = R.layout.list_item_route;
            convertView = inflator.inflate(layoutId, null);
            
        	holder = new ViewHolder();
        	holder.imgPin = (ImageView)convertView.findViewById(R.id.imgPin);
        	holder.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
        	holder.txtDescription = (TextView)convertView.findViewById(R.id.txtDescription);
        	holder.txtDistance = (TextView)convertView.findViewById(R.id.txtDistance);
            convertView.setTag(holder);
        }
    	else
    	{
            holder = (ViewHolder)convertView.getTag();
        }
    	
    	RouteItem routeItem = getItem(position);
    	DriveRecorder.WarningLevel recorderEventLevel = routeItem.getWarningLevel();
    	DriveRecorder.WarningType recorderEventType = routeItem.getWarningType();
		
    	// The title depends on both level and type, while the pin and colour depend on the level
    	// alone.
    	int textId = RouteViewHelper.getEventTitle(recorderEventLevel, recorderEventType);
	    int pinId = RouteViewHelper.getEventPin(recorderEventLevel);
	    int colorId = RouteViewHelper.getEventColor(recorderEventLevel);
    	
	    holder.imgPin.setImageResource(pinId);
	    holder.txtTitle.setText(getContext().getResources().getString(textId));
    	// The same level colour is applied to the title and, below, to the description.
    	holder.txtTitle.setTextColor(getContext().getResources().getColor(colorId));
	    // Formatted through the route_km_num string resource.
	    holder.txtDistance.setText(UtilsView.formatDistance(routeItem.getDistance(), R.string.route_km_num));
	    
	    String description = routeItem.getItemTitle();
	    // The description is hidden when Config.APP_ID equals "DriveSmart_DE", ignoring case, or
	    // when the title is null or empty.
	    boolean noDescription = Config.APP_ID.equalsIgnoreCase("DriveSmart_DE") || (description == null) || description.isEmpty();
	    if (noDescription) {
	    	holder.txtDescription.setVisibility(View.GONE);
	    } else {
		    holder.txtDescription.setText(description);
	    	holder.txtDescription.setTextColor(getContext().getResources().getColor(colorId));
		    // Visibility is set back explicitly because a reused row may have had its description
		    // hidden by an earlier item.
		    holder.txtDescription.setVisibility(View.VISIBLE);
	    }
	    
	    return convertView;
    }
     
    @Override
    public RouteItem getItem(int position)
    {
    	return super.getItem(position);
    }
}
