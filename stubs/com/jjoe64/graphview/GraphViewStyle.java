/*
 * Stand-in for the GraphView 3.x library (com.jjoe64.graphview), which no registry serves at this
 * API. Written from this app's calls (GraphicActivity), not from the library's code.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

/**
 * Colours, text size and label count of a {@link GraphView}.
 */
public class GraphViewStyle {

	private int gridColor = Color.DKGRAY;
	private int horizontalLabelsColor = Color.WHITE;
	private int verticalLabelsColor = Color.WHITE;
	private float textSize = 20f;
	private int numHorizontalLabels;

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setHorizontalLabelsColor(int color) {
		horizontalLabelsColor = color;
	}

	public void setVerticalLabelsColor(int color) {
		verticalLabelsColor = color;
	}

	/** Text size of the labels and the title, in pixels. */
	public void setTextSize(float size) {
		textSize = size;
	}

	/** Number of horizontal labels written when none are given; 0 writes the default number. */
	public void setNumHorizontalLabels(int num) {
		numHorizontalLabels = num;
	}

	int getGridColor() {
		return gridColor;
	}

	int getHorizontalLabelsColor() {
		return horizontalLabelsColor;
	}

	int getVerticalLabelsColor() {
		return verticalLabelsColor;
	}

	float getTextSize() {
		return textSize;
	}

	int getNumHorizontalLabels() {
		return numHorizontalLabels;
	}
}
