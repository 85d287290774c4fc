package com.dalnetix.drivesmart.slidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.util.ImageDownloader;

import java.util.List;

/**
 * Rows of the slide menu: a group title row (slide_menu_list_header) or an entry row
 * (slide_menu_list_item) with its icon, title, selection and notification count. It shows the
 * list it is given, so the owner refills that list and calls {@link #notifyDataSetChanged()}.
 */
public class MenuListAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;

	private final List<MenuItem> items;
	private final LayoutInflater inflater;
	private final ImageDownloader imageDownloader = new ImageDownloader();

	public MenuListAdapter(Context context, List<MenuItem> items) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isGroup() ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Group titles are not clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isGroup();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem item = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(item.isGroup() ? R.layout.slide_menu_list_header : R.layout.slide_menu_list_item, parent, false);
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

		if (item.getAxaLink() != null) {
			title.setText(item.getAxaLink().getName());
			icon.setImageDrawable(null);
			imageDownloader.download(item.getAxaLink().getImageURL(), icon);
		} else {
			title.setText(item.getTitleResourceId());
			icon.setImageResource(item.getIconResourceId());
		}

		if (!item.isGroup()) {
			convertView.setActivated(item.isSelected());

			TextView notifications = (TextView) convertView.findViewById(R.id.notifications);
			if (item.getNotifications() > 0) {
				notifications.setText(String.valueOf(item.getNotifications()));
				notifications.setVisibility(View.VISIBLE);
			} else {
				notifications.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
