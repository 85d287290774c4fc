/*
 * Stand-in for the GraphView 3.x library (com.jjoe64.graphview), which no registry serves at this
 * API. Written from this app's calls (GraphicActivity), not from the library's code: a small graph
 * that draws its title, grid, labels and series on a Canvas.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph view. Vertical labels run from top to bottom over the y range, horizontal labels from
 * left to right over the x range of the data; without given labels, values of the range are
 * written. With a view port only that part of the x range shows, and a scrollable graph moves it
 * with a horizontal drag.
 */
public abstract class GraphView extends View {

	/**
	 * One point of a series.
	 */
	public static class GraphViewData {
		final double valueX;
		final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private static final int DEFAULT_LABELS = 5;

	private final String title;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final GraphViewStyle graphViewStyle = new GraphViewStyle();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] verticalLabels;
	private String[] horizontalLabels;
	private boolean manualYAxis;
	private double manualMaxY, manualMinY;
	private double viewportStart, viewportSize;
	private boolean scrollable;
	private float lastTouchX;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
	}

	/**
	 * Draws one series through the given screen points, in data order.
	 */
	protected abstract void drawSeries(Canvas canvas, float[] xs, float[] ys, GraphViewSeries.GraphViewSeriesStyle style, Paint paint);

	public void setVerticalLabels(String[] labels) {
		verticalLabels = labels;
		invalidate();
	}

	public void setHorizontalLabels(String[] labels) {
		horizontalLabels = labels;
		invalidate();
	}

	public void setManualYAxisBounds(double max, double min) {
		manualMaxY = max;
		manualMinY = min;
		manualYAxis = true;
		invalidate();
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	public GraphViewStyle getGraphViewStyle() {
		return graphViewStyle;
	}

	/**
	 * Shows the x range from start to start + size.
	 */
	public void setViewPort(double start, double size) {
		viewportStart = start;
		viewportSize = size;
		invalidate();
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	private double minX() {
		double min = Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				min = Math.min(min, d.valueX);
			}
		}
		return min == Double.MAX_VALUE ? 0 : min;
	}

	private double maxX() {
		double max = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				max = Math.max(max, d.valueX);
			}
		}
		return max == -Double.MAX_VALUE ? 0 : max;
	}

	private double minY() {
		if (manualYAxis) {
			return manualMinY;
		}
		double min = Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				min = Math.min(min, d.valueY);
			}
		}
		return min == Double.MAX_VALUE ? 0 : min;
	}

	private double maxY() {
		if (manualYAxis) {
			return manualMaxY;
		}
		double max = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				max = Math.max(max, d.valueY);
			}
		}
		return max == -Double.MAX_VALUE ? 0 : max;
	}

	private static String formatValue(double value) {
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		return String.format("%.1f", value);
	}

	/**
	 * The given labels, or count values spread evenly from first to last.
	 */
	private static String[] labels(String[] given, int count, double first, double last) {
		if (given != null) {
			return given;
		}
		String[] generated = new String[count];
		for (int i = 0; i < count; i++) {
			generated[i] = formatValue(count == 1 ? first : first + i * (last - first) / (count - 1));
		}
		return generated;
	}

	/**
	 * Fills the width and height it is offered; where the height is left open (a list header),
	 * it takes half the width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width / 2
				: getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = graphViewStyle.getTextSize();
		float border = textSize / 2;
		paint.setTextSize(textSize);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);

		double dataMinX = minX();
		double dataMaxX = maxX();
		double minY = minY();
		double maxY = maxY();
		if (maxY == minY) {
			maxY = minY + 1;
		}
		double startX = viewportSize > 0 ? viewportStart : dataMinX;
		double sizeX = viewportSize > 0 ? viewportSize : dataMaxX - dataMinX;
		if (sizeX <= 0) {
			sizeX = 1;
		}

		int numHorizontal = graphViewStyle.getNumHorizontalLabels() > 0 ? graphViewStyle.getNumHorizontalLabels() : DEFAULT_LABELS;
		String[] verLabels = labels(verticalLabels, DEFAULT_LABELS, maxY, minY);
		String[] horLabels = labels(horizontalLabels, numHorizontal, dataMinX, dataMaxX);

		float labelWidth = 0;
		for (String label : verLabels) {
			labelWidth = Math.max(labelWidth, paint.measureText(label));
		}
		float left = labelWidth + border * 2;
		float right = getWidth() - border;
		float top = border + (title != null && !title.isEmpty() ? textSize + border : 0);
		float bottom = getHeight() - textSize - border * 2;
		float graphWidth = right - left;
		float graphHeight = bottom - top;
		if (graphWidth <= 0 || graphHeight <= 0) {
			return;
		}

		if (title != null && !title.isEmpty()) {
			paint.setColor(graphViewStyle.getVerticalLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, getWidth() / 2f, border + textSize, paint);
		}

		// Vertical labels and horizontal grid lines, from the top bound to the bottom one.
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < verLabels.length; i++) {
			float y = verLabels.length == 1 ? bottom : top + i * graphHeight / (verLabels.length - 1);
			paint.setColor(graphViewStyle.getGridColor());
			canvas.drawLine(left, y, right, y, paint);
			paint.setColor(graphViewStyle.getVerticalLabelsColor());
			canvas.drawText(verLabels[i], left - border, y + textSize / 3, paint);
		}

		// Horizontal labels and vertical grid lines, placed over the data's x range; only those
		// inside the view port show.
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < horLabels.length; i++) {
			double valueX = horLabels.length == 1 ? dataMinX : dataMinX + i * (dataMaxX - dataMinX) / (horLabels.length - 1);
			float x = left + (float) ((valueX - startX) / sizeX) * graphWidth;
			if (x < left - 0.5f || x > right + 0.5f) {
				continue;
			}
			paint.setColor(graphViewStyle.getGridColor());
			canvas.drawLine(x, top, x, bottom, paint);
			paint.setColor(graphViewStyle.getHorizontalLabelsColor());
			canvas.drawText(horLabels[i], x, bottom + border + textSize, paint);
		}

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (GraphViewSeries s : series) {
			float[] xs = new float[s.values.length];
			float[] ys = new float[s.values.length];
			for (int i = 0; i < s.values.length; i++) {
				xs[i] = left + (float) ((s.values[i].valueX - startX) / sizeX) * graphWidth;
				ys[i] = bottom - (float) ((s.values[i].valueY - minY) / (maxY - minY)) * graphHeight;
			}
			drawSeries(canvas, xs, ys, s.style, paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scrollable || viewportSize <= 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			float graphWidth = getWidth() - getGraphViewStyle().getTextSize() * 2;
			if (graphWidth > 0) {
				double maxStart = Math.max(minX(), maxX() - viewportSize);
				viewportStart += (lastTouchX - event.getX()) / graphWidth * viewportSize;
				viewportStart = Math.max(minX(), Math.min(maxStart, viewportStart));
				invalidate();
			}
			lastTouchX = event.getX();
			return true;
		default:
			return true;
		}
	}
}
