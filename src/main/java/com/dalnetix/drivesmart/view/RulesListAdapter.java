/*
 * Lists RuleItems, each row showing an optional badge icon, the rule text and the rule's points.
 * When the current language code is "ar", the text is passed through UtilsLanguage.latinToArabic
 * before display. Rows are reused through a ViewHolder kept in the view tag, and isEnabled lets
 * only rows whose rule id is 0 be selected.
 */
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
import com.dalnetix.drivesmart.model.Rule;
import com.dalnetix.drivesmart.model.RuleItem;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsLanguage;

import java.util.List;

public class RulesListAdapter extends ArrayAdapter<RuleItem> {
	
	class ViewHolder
	{
    	private ImageView iconBadge;
    	private TextView txtRule;
    	private TextView txtRulePoints;
	}

    private LayoutInflater inflator = null;
    
    public RulesListAdapter(Context context, int textViewResourceId, List<RuleItem> items){
    	// The resource id is handed to ArrayAdapter, but getView always inflates list_item_rule
    	// itself.
    	super(context, textViewResourceId, items);
        inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
    	
    	ViewHolder holder = null;
    	if(convertView == null)
    	{
            int layoutId = R.layout.list_item_rule;
            convertView = inflator.inflate(layoutId, null);
            
        	holder = new ViewHolder();
        	holder.iconBadge = (ImageView)convertView.findViewById(R.id.iconBadgeSmall);
        	holder.txtRule = (TextView) convertView.findViewById(R.id.txtRule);
        	holder.txtRulePoints = (TextView) convertView.findViewById(R.id.txtRulePoints);
            convertView.setTag(holder);
        }
    	else
    	{
            holder = (ViewHolder)convertView.getTag();
        }
    	
    	RuleItem ruleItem = getItem(position);
    	Rule rule = ruleItem.getRule();
    	Badge badge = ruleItem.getBadge();
    	// Visibility is set in both branches because a reused row may have been hidden or shown by
    	// the previous item.
    	if (badge != null) {
    		holder.iconBadge.setVisibility(View.VISIBLE);
    		// A new downloader is created for each bind that has a badge.
    		ImageDownloader imageDownloader = new ImageDownloader();
    		imageDownloader.download(badge.getSmallImageURL(), holder.iconBadge);
    	} else {
    		holder.iconBadge.setVisibility(View.GONE);
    	}
    	
	    String ruleText = rule.getText();
	    // The language check runs on every bind, so it follows the current language setting.
	    if(UtilsLanguage.getCurrentLanguageCode().equalsIgnoreCase("ar")){
	    	ruleText = UtilsLanguage.latinToArabic(ruleText);
	    }
    	holder.txtRule.setText(ruleText);
    	// "%d" formats with the default locale, so digits follow that locale.
    	holder.txtRulePoints.setText(String.format("%d", rule.getPoints()));
    	
		return convertView;
    }
     
    @Override
    public RuleItem getItem(int position)
    {
    	return super.getItem(position);
    }
    
    @Override
    public boolean isEnabled(int position) {
    	// Only rows whose rule id is 0 respond to selection; every other rule row is disabled.
    	return getItem(position).getRule().getId() == 0;
    }
}
