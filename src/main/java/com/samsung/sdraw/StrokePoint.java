/*
 * Holds a stroke point with a radius, a side offset and the box that offset spans. The point can
 * be serialised from a ByteBuffer. setOffsetTowards and setOffsetFromDelta scale a direction to a
 * given length, store it as the offset, and recompute min and max from it.
 */
package com.samsung.sdraw;

import java.nio.ByteBuffer;

class StrokePoint extends PointF {
	public float radius;
	public float offsetX = 0.0f;
	public float offsetY = 0.0f;
	public float maxX;
	public float maxY;
	public float minX;
	public float minY;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;

	public StrokePoint() {
	}

	public StrokePoint(float x, float y, float radius) {
		set(x, y);
		this.radius = radius;
	}

	public StrokePoint(StrokePoint other) {
		this(other.x, other.y, other.radius);
		offsetX = other.offsetX;
		offsetY = other.offsetY;
		maxX = other.maxX;
		maxY = other.maxY;
		minX = other.minX;
		minY = other.minY;
		scaleX = other.scaleX;
		scaleY = other.scaleY;
	}

	/**
	 * Reads eleven floats (44 bytes) in a fixed order, in the buffer's own byte order. Radius
	 * comes after the bounds, not after y.
	 */
	public StrokePoint(ByteBuffer buffer) {
		super();
		this.x = buffer.getFloat();
		this.y = buffer.getFloat();
		this.offsetX = buffer.getFloat();
		this.offsetY = buffer.getFloat();
		this.maxX = buffer.getFloat();
		this.maxY = buffer.getFloat();
		this.minX = buffer.getFloat();
		this.minY = buffer.getFloat();
		this.radius = buffer.getFloat();
		this.scaleX = buffer.getFloat();
		this.scaleY = buffer.getFloat();
	}

	/**
	 * The bounds mirror the offset about the point, so max is not always greater than min.
	 * Example: an offset of (8, -6) gives maxY = y - 6 and minY = y + 6.
	 */
	private void updateBounds() {
		maxX = x + offsetX;
		maxY = y + offsetY;
		minX = x - offsetX;
		minY = y - offsetY;
	}

	private void setOffset(float x, float y, float avgDistanceFromOrigin) {
		offsetX = x;
		offsetY = y;
		// Only scaleX takes the distance. scaleY keeps its previous value.
		scaleX = avgDistanceFromOrigin;
	}

/**
 * Returns the point at distance goalLength from this point along the line toward the given point.
 * Example: from (0,0) toward (3,4) with goalLength 10, the ratio is 2, giving (6,8).
 */
public PointF moveToward(StrokePoint point, float goalLength) {
	float dx = point.x - x;
	float dy = point.y - y;

	PointF value = new PointF();

	float currentLength = (float) Math.sqrt(dx * dx + dy * dy);
	// Points that coincide leave the result at its default
	if (Math.abs(currentLength) >= 0.00012357884F) {
		float ratio = goalLength / currentLength;

		dx *= ratio;
		dy *= ratio;
		value.set(x + dx, y + dy);
	}

		return value;
	}

	public void setOffsetTowards(float x, float y, float avgDistanceFromOrigin) {
		setOffsetFromDelta(x - this.x, y - this.y, avgDistanceFromOrigin, true);
	}

	public void setOffsetFromDelta(float x, float y,
			float avgDistanceFromOrigin, boolean clockwise) {
		float valX, valY;

		// Rotate the delta by a quarter turn when requested
		if (clockwise) {
			valX = y;
			valY = -x;
		} else {
			valX = x;
			valY = y;
		}

		float length = (float) Math.sqrt(valX * valX + valY * valY);
		// A near-zero direction leaves the offset, scale and bounds unchanged.
		if (Math.abs(length) >= 0.00012357884F) {
			float ratio = avgDistanceFromOrigin / length;

			valX *= ratio;
			valY *= ratio;
			setOffset(valX, valY, avgDistanceFromOrigin);
			updateBounds();
		}
	}
}
