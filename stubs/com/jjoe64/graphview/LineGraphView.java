/*
 * Stand-in for the GraphView 3.x library (com.jjoe64.graphview), which no registry serves at this
 * API. Written from this app's calls (GraphicActivity), not from the library's code.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A graph that joins the points of each series with straight lines.
 */
public class LineGraphView extends GraphView {

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void drawSeries(Canvas canvas, float[] xs, float[] ys, GraphViewSeries.GraphViewSeriesStyle style, Paint paint) {
		paint.setColor(style.color);
		paint.setStrokeWidth(style.thickness);
		for (int i = 1; i < xs.length; i++) {
			canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
		}
		// A lone point still shows.
		if (xs.length == 1) {
			canvas.drawCircle(xs[0], ys[0], style.thickness, paint);
		}
	}
}
