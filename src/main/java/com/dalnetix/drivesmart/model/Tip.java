package com.dalnetix.drivesmart.model;

import java.io.Serializable;

/**
 * A driving tip: its id and the resource ids of its title, content, image and thumbnail. A
 * resource id is 0 when the resource does not exist.
 */
public class Tip implements Serializable {

	private static final long serialVersionUID = -7263001392766155417L;

	private String id;
	private int titleResourceId;
	private int contentResourceId;
	private int imageResourceId;
	private int thumbResourceId;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getTitleResourceId() {
		return titleResourceId;
	}
	public void setTitleResourceId(int titleResourceId) {
		this.titleResourceId = titleResourceId;
	}
	public int getContentResourceId() {
		return contentResourceId;
	}
	public void setContentResourceId(int contentResourceId) {
		this.contentResourceId = contentResourceId;
	}
	public int getImageResourceId() {
		return imageResourceId;
	}
	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}
	public int getThumbResourceId() {
		return thumbResourceId;
	}
	public void setThumbResourceId(int thumbResourceId) {
		this.thumbResourceId = thumbResourceId;
	}
}
