package com.dalnetix.drivesmart.util;

import com.dalnetix.drivesmart.de.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle types of the profile: the code that the backend stores (VehicleTypeId), its label and
 * its position in the selection list. An unknown code is shown as the default type, 0.
 */
public class CombustionTypes {

	/**
	 * Codes in the order of the selection list.
	 */
	private static final int[] TYPES = {0, 1, 2, 3, 4};

	/**
	 * Labels of the codes above, in the same order.
	 */
	private static final int[] TEXTS = {
			R.string.vehicle_type_combustion,
			R.string.vehicle_type_diesel,
			R.string.vehicle_type_hybrid,
			R.string.vehicle_type_electric,
			R.string.vehicle_type_gpl};

	/**
	 * @return string resource id of the label of the type.
	 */
	public static int getText(int type) {
		return TEXTS[getIndexByType(type)];
	}

	/**
	 * @return the labels (string resource ids) in the order of the selection list.
	 */
	public static List<Integer> getTypesList() {
		List<Integer> list = new ArrayList<Integer>();
		for (int text : TEXTS) {
			list.add(text);
		}
		return list;
	}

	/**
	 * @return position of the type in the selection list; 0, the default type, when unknown.
	 */
	public static int getIndexByType(int type) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i] == type) {
				return i;
			}
		}
		return 0;
	}

	public static int getTypeByIndex(int index) {
		return TYPES[index];
	}
}
