package com.dalnetix.drivesmart.model;

/**
 * One community setting of the user: the id of a SettingsItem and its flag.
 */
public class SettingsValues {

	private int id;
	private boolean value;

	public SettingsValues(int id, boolean value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}
}
