/*
 * Serializable so that a list of these can travel as an Intent extra, as the "album" list does.
 * The path is fixed at construction, while the selection flag starts false and can change.
 */
package com.pingan.fcs.photo;

import java.io.Serializable;

/**
 * One image of the device's gallery: its file path and whether the user picked it.
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imagePath;
	private boolean isSelected = false;

	public ImageItem(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
