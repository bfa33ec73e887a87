package com.mimevio.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The images a web page asks to preview, and the index of the one to show first.
 */
public class ImagePreview {
	@SerializedName("images")
	private ArrayList<String> images;

	@SerializedName("currentInx")
	private int currentInx;

	public ArrayList<String> getImages() {
		return images;
	}

	public int getCurrentInx() {
		return currentInx;
	}
}
