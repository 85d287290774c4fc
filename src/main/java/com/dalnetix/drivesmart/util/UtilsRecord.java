/*
 * Maps a record type to its localized event name: acceleration, braking or turns from string
 * resources, and an empty string for any other type.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Record;

public class UtilsRecord {

	public static String getEventTypeNameFromTypeRecord(Context ctx, Record.RecordTypes recordType){
		
		String eventName = "";
		
		switch (recordType) {
		
			case RecordAcceleration:
				eventName = ctx.getResources().getString( R.string.general_acceleration);
				break;
			case RecordBrake:
				eventName = ctx.getResources().getString( R.string.general_braking);
				break;
			case RecordTurn:
				eventName = ctx.getResources().getString( R.string.general_turns);
				break;
			default:
				break;
		
		}
		return eventName;
	}
	
}
