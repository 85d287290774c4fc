package com.dalnetix.drivesmart.model;

/**
 * Driving event of a trip as scored by the DIL: where and when it happened, its type and
 * intensity, and the distance from the start of the trip in metres.
 */
public class PoiEvent {

	private float distance;
	private Long timestamp;
	private float latitude;
	private float longitude;
	private String type;
	private String intensity;
	/**
	 * The first alert of the event; null when it has none.
	 */
	private String description;

	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public Long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	public float getLatitude() {
		return latitude;
	}
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	public float getLongitude() {
		return longitude;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIntensity() {
		return intensity;
	}
	public void setIntensity(String intensity) {
		this.intensity = intensity;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
