package com.dalnetix.drivesmart.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * Watcher of the community search box: each change of the text filters the list of the adapter
 * (CommunityAdapter, whose friends are filtered). Outside the friends tab that adapter has no
 * filter, and the text is ignored.
 */
public class GlobalTextWatcher implements TextWatcher {

	private final Filterable adapter;

	public GlobalTextWatcher(Filterable adapter) {
		this.adapter = adapter;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Filter filter = adapter.getFilter();
		if (filter != null) {
			filter.filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
