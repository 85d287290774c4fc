package com.dalnetix.drivesmart.webservices;

import android.os.Handler;
import android.os.Looper;

import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.util.UtilsDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local answers of the request types whose service name starts with "-". They are built from the
 * trips stored on the device and reach the callback on the main thread, as a server answer does.
 */
public class MockResponses {

	/**
	 * -getusertripsdata gets the stored trips, in the form of getusertrips; -updatetripdata, which
	 * sends nothing, gets {"result":1}.
	 * @param request request of RequestTypeGetTripData or RequestTypeSetTripData
	 */
	public static void simulateService(final WebServiceRequest.ServiceRequest request) {
		final JSONObject json = new JSONObject();

		try {
			switch (request.type) {
			case RequestTypeGetTripData:
				JSONArray trips = new JSONArray();
				for (Trip trip : Persistence.getTripsByDate()) {
					JSONObject object = new JSONObject();
					object.put("TripIdUser", trip.getId());
					object.put("DilId", trip.getIdDIL());
					object.put("DateStart", UtilsDate.formatISO8601(trip.getStartDate()));
					object.put("DateEnd", UtilsDate.formatISO8601(trip.getEndDate()));
					object.put("ScoreCornering", trip.getScoreTurns());
					object.put("ScoreBreaking", trip.getScoreBraking());
					object.put("ScoreAcceleration", trip.getScoreAcceleration());
					object.put("GlobalScore", trip.getScoreGlobal());
					object.put("ScoreInsurance", trip.getScoreInsurance());
					object.put("Distance", trip.getTotalDistance());
					trips.put(object);
				}
				json.put("resultdata", trips);
				break;

			case RequestTypeSetTripData:
				json.put("result", 1);
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}

		if (request.callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					request.callback.onWebServiceResponse(request.type, WebServices.ServiceError.ServiceErrorNone, null, json);
				}
			});
		}
	}
}
