/*
 * Shows trips in a list, one row per trip built from list_item_trips, with its start date,
 * distance, rounded global score and a background colour that marks pending-DIL trips. Rows are
 * recycled through a ViewHolder kept in the row's tag, so each row view is looked up only once,
 * when it is inflated. A month-and-year header appears on a row only when its text differs from
 * the row above, so trips from the same month share one header only when they sit next to each
 * other.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TripsListAdapter extends ArrayAdapter<Trip>
{
	private Context context;
	private LayoutInflater inflator;

	public TripsListAdapter(Context context, List<Trip> items)
	{
		super(context, R.layout.list_item_trips, items);
		this.context = context;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Filter getFilter()
	{
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// A null convertView means there is no row to recycle. Inflate a new row, cache its four
		// text views in a ViewHolder and store the holder as the row's tag. A recycled row reuses
		// the holder already in its tag.
		if (convertView == null)
		{
			int layout = R.layout.list_item_trips;
			convertView = inflator.inflate(layout, null);

			// Create Holder
			holder = new ViewHolder();
			holder.header = (TextView) convertView.findViewById(R.id.header);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
			holder.txtScoreGlobal = (TextView) convertView.findViewById(R.id.txtScoreGlobal);
			convertView.setTag(holder);
		}
		else
		{
			// Get Holder
			holder = (ViewHolder) convertView.getTag();
		}

		// Update Holder

		Trip trip = getItem(position);

		// SET HEADER TEXT
		String headerText = getItemHeaderText(position);
		// Position 0 asks for position -1, which returns null, and equals(null) is false, so the
		// first row always gets a header. Example: trips in March, March and April show headers on
		// rows 0 and 2 only.
		String previousHeaderText = getItemHeaderText(position - 1);
		boolean createHeader = (headerText.equals(previousHeaderText)) ? false : true;

		if (createHeader)
		{
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(headerText);
		}
		else
		{
			// The header must be hidden explicitly, because a recycled row may still show the
			// header from the trip it held before.
			holder.header.setVisibility(View.GONE);
		}

		// SET DATE
		holder.txtDate.setText(UtilsDate.formatMedium(trip.getStartDate()));

		// SET DISTANCE
		holder.txtDistance.setText(UtilsView.formatDistance(trip.getTotalDistance(), R.string.my_account_num_kms));

		// SET SCORE GLOBAL
		holder.txtScoreGlobal.setText(String.format("%.0f", trip.getScoreGlobal()));

		// SET COLOR PER ROW
		if (trip.isPendingDIL())
			convertView.setBackgroundColor(context.getResources().getColor(R.color.temporary_score));
		else
			convertView.setBackgroundColor(context.getResources().getColor(R.color.text_white));
		
		return convertView;
	}

	@Override
	public Trip getItem(int position)
	{
		return super.getItem(position);
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * Formats the trip's start date with the full month name and the year in the default locale,
	 * then passes it through UtilsLanguage.toUpperCase. A negative position returns null, which
	 * getView relies on for the first row. A new formatter is built on every call, and getView
	 * makes two calls per row.
	 */
	private String getItemHeaderText(int position)
	{
		String text = null;
		if (position < 0)
			return text;
		
		Trip trip = getItem(position);
		SimpleDateFormat headerF = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
		text = headerF.format(trip.getStartDate());
		text = text.substring(0, 1) + text.substring(1);
		text = UtilsLanguage.toUpperCase(text, Locale.getDefault());
		return text;
	}

	// POJO that represents the view
	class ViewHolder
	{
		/**
		 * Set once when a row is inflated; after that, getView only changes their text and
		 * visibility.
		 */
		private TextView header;
		private TextView txtDate;
		private TextView txtDistance;
		private TextView txtScoreGlobal;
	}

}
