package com.dalnetix.drivesmart.slidemenu;

import com.dalnetix.drivesmart.model.AxaLink;

/**
 * Entry of the slide menu. A fixed entry is known by its title resource id; an entry built from
 * a server link has no title id (0) and shows the link instead. A group entry is the title of a
 * group of entries and cannot be clicked.
 */
public class MenuItem {

	private final int titleResourceId;
	private final int iconResourceId;
	private final boolean group;
	private final AxaLink axaLink;
	private boolean hidden;
	private boolean selected;
	private int notifications;

	public MenuItem(int titleResourceId, int iconResourceId) {
		this(titleResourceId, iconResourceId, false);
	}

	/**
	 * @param group true for the title of a group of entries.
	 */
	public MenuItem(int titleResourceId, int iconResourceId, boolean group) {
		this.titleResourceId = titleResourceId;
		this.iconResourceId = iconResourceId;
		this.group = group;
		this.axaLink = null;
	}

	/**
	 * Entry of a link sent by the server: its name is the title and its image URL the icon.
	 */
	public MenuItem(AxaLink axaLink) {
		this.titleResourceId = 0;
		this.iconResourceId = 0;
		this.group = false;
		this.axaLink = axaLink;
	}

	public int getTitleResourceId() {
		return titleResourceId;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	public boolean isGroup() {
		return group;
	}

	/**
	 * @return the server link of the entry, null for a fixed entry.
	 */
	public AxaLink getAxaLink() {
		return axaLink;
	}

	/**
	 * A hidden entry is left out of the menu.
	 */
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return the count shown beside the title; none is shown when it is 0 or less.
	 */
	public int getNotifications() {
		return notifications;
	}

	public void setNotifications(int notifications) {
		this.notifications = notifications;
	}
}
