/*
 * Builds rule rows straight into a supplied LinearLayout when constructed, using the same row
 * layout and binding as RulesListAdapter but without an adapter or view reuse. Each construction
 * appends one row per item, in list order, to the container. getView returns that container, and
 * removeViews clears all of its children.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Rule;
import com.dalnetix.drivesmart.model.RuleItem;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsLanguage;

import java.util.List;

public class RulesView {

    private LayoutInflater inflator = null;
    
    private final List<RuleItem> items;
    private final int layoutId;
    private LinearLayout rulesView;
    
    
    public RulesView(Context context, List<RuleItem> items, LinearLayout rulesView){
    	layoutId = R.layout.list_item_rule;
        inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.items = items;
        this.rulesView = rulesView;
        // Runs last, so items, the layout id and the container are all set before rows are added.
        buildView();
    }
      
    private void buildView(){
    	for(int i = 0; i<items.size(); i++){
    	
	    	// One new row is inflated per item; nothing is reused, so each row starts from the
	    	// layout's defaults.
	    	LinearLayout rowView = (LinearLayout)inflator.inflate(layoutId, null);
	    	ImageView iconBadge = (ImageView)rowView.findViewById(R.id.iconBadgeSmall);
	    	TextView txtRule = (TextView) rowView.findViewById(R.id.txtRule);
	    	TextView txtRulePoints = (TextView) rowView.findViewById(R.id.txtRulePoints);
	    	
	    	
	    	RuleItem ruleItem = items.get(i);
	    	Rule rule = ruleItem.getRule();
	    	Badge badge = ruleItem.getBadge();
	    	if (badge != null) {
	    		iconBadge.setVisibility(View.VISIBLE);
	    		ImageDownloader imageDownloader = new ImageDownloader();
	    		imageDownloader.download(badge.getSmallImageURL(), iconBadge);
	    	} else {
	    		iconBadge.setVisibility(View.GONE);
	    	}
	    	
		    String ruleText = rule.getText();
		    // Arabic text conversion follows the language code current when the rows are built;
		    // rows already added are not updated later.
		    if(UtilsLanguage.getCurrentLanguageCode().equalsIgnoreCase("ar")){
		    	ruleText = UtilsLanguage.latinToArabic(ruleText);
		    }
		    
	    	txtRule.setText(ruleText);
	    	txtRulePoints.setText(String.format("%d", rule.getPoints()));
	    	// Appends after any children the container already has.
	    	this.rulesView.addView(rowView);
    	}
    }
    
    public View getView(){
    	
    	return this.rulesView;
    }
    
    public void removeViews(){
    	
    	// Removes every child of the container, including any not added by this class.
    	this.rulesView.removeAllViews();
    }
}
