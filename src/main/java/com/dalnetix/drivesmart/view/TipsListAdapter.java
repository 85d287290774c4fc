package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Tip;

import java.util.List;

/**
 * Rows of the driving tips: the thumbnail and the title of each tip, in the order of the list.
 */
public class TipsListAdapter extends ArrayAdapter<Tip> {

	private final LayoutInflater inflater;
	private final int layoutId;

	/**
	 * @param layoutId layout of a row, with the views image and title.
	 */
	public TipsListAdapter(Context context, List<Tip> tips, int layoutId) {
		super(context, layoutId, tips);
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
		}

		Tip tip = getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);

		// A resource id of 0 means the tip has no such resource: the id stands in for the title.
		if (tip.getTitleResourceId() != 0) {
			title.setText(tip.getTitleResourceId());
		} else {
			title.setText(tip.getId());
		}

		if (tip.getThumbResourceId() != 0) {
			image.setImageResource(tip.getThumbResourceId());
		} else {
			image.setImageDrawable(null);
		}

		return convertView;
	}
}
