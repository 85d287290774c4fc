package com.dalnetix.drivesmart.model;

/**
 * Side-menu link sent by the server: another app to launch, or a web page to open.
 */
public class AxaLink {

	/**
	 * Kinds of link, each with the name the server gives it in "Type".
	 */
	public enum AxaLinkTypes {
		LinkTypeApp("App"), LinkTypeWeb("Web");

		private final String backendName;

		AxaLinkTypes(String backendName) {
			this.backendName = backendName;
		}
	}

	private String imageURL;
	private String name;
	/**
	 * Package name of the app for LinkTypeApp, URL of the page otherwise.
	 */
	private String bundleId;
	private AxaLinkTypes type;
	/**
	 * The iOS link, opened when a web link has an empty bundle id.
	 */
	private String iosId2;

	public AxaLink(String imageURL, String name, String bundleId, AxaLinkTypes type, String iosId2) {
		this.imageURL = imageURL;
		this.name = name;
		this.bundleId = bundleId;
		this.type = type;
		this.iosId2 = iosId2;
	}

	/**
	 * Gives the type with that server name. Any other name, null included, is a web link.
	 */
	public static AxaLinkTypes getAxaLinkTypeFromBackendname(String backendName) {
		for (AxaLinkTypes type : AxaLinkTypes.values()) {
			if (type.backendName.equals(backendName)) {
				return type;
			}
		}
		return AxaLinkTypes.LinkTypeWeb;
	}

	public String getImageURL() {
		return imageURL;
	}
	public String getName() {
		return name;
	}
	public String getBundleId() {
		return bundleId;
	}
	public AxaLinkTypes getType() {
		return type;
	}
	public String getIosId2() {
		return iosId2;
	}
}
