/*
 * Groups a list of setting values under one of the community category codes 0, 1, 2 or 4. The list
 * stays null until setValues is called.
 */
package com.dalnetix.drivesmart.model;

import java.util.List;

public class SettingsCommunity {
	
	public static final int SETTINGS_CONFIDENTIALITY = 0;
	public static final int SETTINGS_SHARINGS = 1;
	public static final int SETTINGS_NOTIFICATIONS = 2;
	public static final int SETTINGS_HIDDEN_USER = 4;
	
	private int type;
	private List<SettingsValues> values;
	
	public SettingsCommunity(int type){
		this.type = type;
	}
	
	public List<SettingsValues> getValues() {
		return values;
	}
	public void setValues(List<SettingsValues> values) {
		this.values = values;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
