/*
 * Stand-in for the GraphView 3.x library (com.jjoe64.graphview), which no registry serves at this
 * API. Written from this app's calls (GraphicActivity), not from the library's code.
 */
package com.jjoe64.graphview;

/**
 * The points of one line with the colour and thickness it is drawn in.
 */
public class GraphViewSeries {

	/**
	 * Colour and line thickness, in pixels, of a series.
	 */
	public static class GraphViewSeriesStyle {
		final int color;
		final int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final String description;
	final GraphViewSeriesStyle style;
	final GraphView.GraphViewData[] values;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
		this.description = description;
		this.style = style;
		this.values = values;
	}
}
