/*
 * Holds one popup entry: a caption to display and an int id, which stays zero until set.
 */
package com.peldarex.pharm.Menu;

public class CustomMenuItem {

	protected String caption;
	protected int id;

	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	// The popup's list shows this text.
	@Override
	public String toString() {
		return caption;
	}
}
