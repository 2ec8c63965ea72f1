/*
 * Turns a stroke's sampled input points into the denser list of stroke points that is drawn. It
 * uses cosine interpolation between neighbouring samples and cubic B-spline segments over sliding
 * windows of four samples. initialize must run first: it binds the sprite and aliases the sprite's
 * own sample and stroke-point vectors, so every append here writes straight into the sprite. Each
 * generated point carries position, size and pressure and is oriented along its segment, and the
 * previously added point is re-aimed at it before it is appended. addStrokeTail instead pushes
 * extra flick points through the sprite's addPoint, extending the last sampled segment along its
 * line.
 */
package com.samsung.sdraw;

import com.samsung.sdraw.StrokeSprite.InputMethod;
import com.samsung.sdraw.StrokeSprite.ThicknessParameter;
import com.samsung.sdraw.StrokeSprite.Type;

import java.util.Vector;

class StrokeCurveGenerator {

	/**
	 * Linear blend: val 0 gives start, val 1 gives end, and val 0.25 between 0 and 8 gives 2.
	 */
	public static float lerp(float val, float start, float end) {
		return ((1.0f - val) * start) + (end * val);
	}

	/**
	 * Evaluates a uniform cubic B-spline at <code>t</code> for the four control values
	 * <code>p0</code> to <code>p3</code>.
	 */
	public static float cubicBSpline(float t, float p0, float p1, float p2, float p3) {
		// The blend weights sum to 6 for any t, hence the division. At t 0 the result is (p0 +
		// 4*p1 + p2)/6 and at t 1 it is (p1 + 4*p2 + p3)/6, so the curve runs near the middle two
		// controls without passing through them; for controls 0, 6, 12, 18 that is 6 at t 0 and 12
		// at t 1.
		float t2 = t * t;
		float t3 = t2 * t;

		return ((-t3 + 3.0f * t2 - 3.0f * t + 1.0f) * p0
				+ (3.0f * t3 - 6.0f * t2 + 4.0f) * p1
				+ (-3.0f * t3 + 3.0f * t2 + 3.0f * t + 1.0f) * p2
				+ t3 * p3
		) / 6.0f;
	}

	public static float cosineInterpolate(float t, float start, float end) {
		// The weight (1 - cos(pi*t))/2 rises from 0 to 1 slowly at both ends, so t 0.5 gives the
		// exact midpoint while t 0.1 gives only about 0.024 of the way, easing in and out of each
		// sample.
		double weight = (1.0d - Math.cos(t * Math.PI)) * 0.5d;
		return (float) ((start * (1.0d - weight)) + (end * weight));
	}

	/**
	 * A reference to the current stroke sprite for which we are building the {@link StrokePoint}s.
	 */
	protected StrokeSprite sprite;

	/**
	 * Contains the {@link StrokePoint}s which have already been calculated, sometimes by interpolation
	 * of {@link SamplePoint}s.
	 */
	protected Vector<StrokePoint> curvePoints;
	/**
	 * Contains the measured input points of the stroke.
	 */
	protected Vector<SamplePoint> inputPoints;
	/**
	 * The listener passed in at initialization.
	 */
	protected StrokeListener listener;
	/**
	 * The settings object
	 */
	protected Setting settings;

	/**
	 * Plain Euclidean distance from the stroke point to (x, y).
	 */
	protected float distanceTo(StrokePoint point, float x, float y) {
		// calculate the difference between the point and the given vector
		float x2 = point.x - x;
		float y2 = point.y - y;

		return (float) Math.sqrt(x2 * x2 + y2 * y2);
	}

	/**
	 * Chooses how many points a segment from (x0, y0) to (x1, y1) is split into: highlighters use
	 * a fixed 32 by hand and 16 otherwise, other hand strokes scale with the segment length, and
	 * other inputs use 4.
	 */
	protected int calcSegments(float x0, float y0, float size0, float x1, float y1, float size1) {
		int segments;

		if (sprite.getType() == Type.Hightlighter) {
			if (sprite.getInputMethod() == InputMethod.Hand)
				segments = 32;
			else
				segments = 16;

		} else {
			if (sprite.getInputMethod() == InputMethod.Hand) {
				// more segments for longer hand-written segments
				float len = Math.abs(x1 - x0) + Math.abs(y1 - y0);
				segments = (int) Math.max(4, 10 * (float) Math.log(len));
			} else {
				segments = 4;
			}
		}

		return segments;
	}

	/*
	Converts a Bezier segment into stroke points.
	*/
	protected void appendBezierSegment(float x0, float y0, float size0, float p0, float x1,
									   float y1, float size1, float p1, float x2, float y2, float size2, float p2, float x3, float y3, float size3, float p3) {
		// The count is based on the middle pair of controls, which the B-spline segment runs
		// between.
		int segments = calcSegments(x1, y1, size1, x2, y2, size2);
		StrokePoint cp;

		// Starting at i 1 skips t 0, whose value equals the t 1 end of the window one sample
		// earlier, so consecutive windows join without repeating that point. Every point takes its
		// orientation from the x2-x1, y2-y1 direction, and pressure goes into scaleY.
		for (int i = 1; i <= segments; i++) {
			float t = (float) i / (float) segments;
			float x = cubicBSpline(t, x0, x1, x2, x3);
			float y = cubicBSpline(t, y0, y1, y2, y3);
			float size = cubicBSpline(t, size0, size1, size2, size3);
			float pressure = cubicBSpline(t, p0, p1, p2, p3);

			cp = new StrokePoint(x, y, size);
			cp.scaleY = pressure;
			cp.setOffsetFromDelta(x2 - x1, y2 - y1, size, true);
			// Must come before the add: it re-aims the currently last point toward this new one,
			// and after the add lastElement would be the new point itself.
			updateLastPoint(cp);
			curvePoints.add(cp);
		}
	}

	void setSettings(Setting settings) {
		this.settings = settings;
	}

	/**
	 * Initializes this helper.
	 *
	 * @param s The {@link StrokeSprite} for which this helper will contruct its stroke representation.
	 * @param l The listener for this stroke sprite.
	 */
	public void initialize(StrokeSprite s, StrokeListener l) {
		// The vectors are taken from the sprite rather than created here, so points added by this
		// generator and by the sprite share one storage; calling any append before this throws a
		// NullPointerException on the null vectors.
		sprite = s;
		listener = l;
		curvePoints = s.getStrokePoints();
		inputPoints = s.getSamplePoints();
	}

	protected void updateLastPoint(StrokePoint nextPoint) {
		// The first point of a stroke has no predecessor to re-aim. The predecessor keeps its own
		// scaleX as the size for the new offset.
		if (curvePoints.isEmpty())
			return;

		StrokePoint lastPoint = curvePoints.lastElement();
		lastPoint.setOffsetTowards(nextPoint.x, nextPoint.y, lastPoint.scaleX);
	}

	/**
	 * Calculates a Bezier curve from the last four sample points, if there are more than three,
	 * and adds the calculated curve points.
	 *
	 * @return <code>true</code> if the method was able to add the final curve points
	 */
	public boolean tryAddLastCurve() {
		// Needs at least four samples; with fewer, nothing is added and false is returned. Called
		// once per new sample, the window slides by one, so each call adds the piece between the
		// two middle samples of the latest four.
		int i = inputPoints.size();
		boolean bezier = false;

		if (i > 3) {
			SamplePoint sp0 = inputPoints.get(i - 4);
			SamplePoint sp1 = inputPoints.get(i - 3);
			SamplePoint sp2 = inputPoints.get(i - 2);
			SamplePoint sp3 = inputPoints.get(i - 1);

			appendBezierSegment(sp0.x, sp0.y, sp0.size, sp0.pressure, sp1.x, sp1.y, sp1.size,
					sp1.pressure, sp2.x, sp2.y, sp2.size, sp2.pressure, sp3.x, sp3.y, sp3.size, sp3.pressure);
			bezier = true;
		}
		return bezier;
	}

	/**
	 * Returns <code>true</code> if one of the last <code>lookBack</code> points is within an epsilon
	 * of the given point, and <code>false</code> otherwise.
	 */
	protected boolean isNearRecentPoint(Vector<StrokePoint> strokePoints, int lookBack, float x, float y) {
		boolean nearLast = false;

		// check if any of the last few points are close enough to be regarded the same
		for (int i = 1; strokePoints.size() - i >= 0 && i <= lookBack; i++) {
			if (distanceTo(strokePoints.get(strokePoints.size() - i), x, y) < 1.0f) {
				nearLast = true;
				break;
			}
		}

		return nearLast;
	}

	/**
	 * Calculates cosine interpolated segments between the two given sample points and adds the
	 * calculated segment points.
	 */
	protected void appendCosineSegment(float x0, float y0, float size0, float p0, float x1, float y1, float size1, float p1) {
		// Unlike the B-spline path, the count here comes from the segment's own endpoints.
		int segments = calcSegments(x0, y0, size0, x1, y1, size1);
		StrokePoint cp;

		// i starts at 0, so the start sample itself is emitted; with chained segments the end of
		// one and the start of the next are the same sample, and both get added.
		for (int i = 0; i <= segments; i++) {
			float t = (float) i / (float) segments;
			float x = cosineInterpolate(t, x0, x1);
			float y = cosineInterpolate(t, y0, y1);
			float size = cosineInterpolate(t, size0, size1);
			float pressure = cosineInterpolate(t, p0, p1);

			cp = new StrokePoint(x, y, size);
			cp.scaleY = pressure;
			cp.setOffsetFromDelta(x1 - x0, y1 - y0, size, true);
			updateLastPoint(cp);
			curvePoints.add(cp);
		}
	}

	/**
	 * Calculates a Bezier curve from the sample control points and adds the calculated curve points.
	 */
	protected void appendBezierPoints(float x0, float y0, float size0, float p0,
									  float x1, float y1, float size1, float p1, float x2, float y2, float size2, float p2, float x3, float y3, float size3, float p3) {
		// Same computation as appendBezierSegment: the sliding four-control B-spline, sampled from
		// t 1/segments up to 1, with the count taken from the middle controls.
		int segments = calcSegments(x1, y1, size1, x2, y2, size2);
		StrokePoint cp;

		for (int i = 1; i <= segments; i++) {
			float t = (float) i / (float) segments;
			float x = cubicBSpline(t, x0, x1, x2, x3);
			float y = cubicBSpline(t, y0, y1, y2, y3);
			float size = cubicBSpline(t, size0, size1, size2, size3);
			float pressure = cubicBSpline(t, p0, p1, p2, p3);

			cp = new StrokePoint(x, y, size);
			cp.scaleY = pressure;
			cp.setOffsetFromDelta(x2 - x1, y2 - y1, size, true);
			updateLastPoint(cp);
			curvePoints.add(cp);
		}
	}

	/**
	 * Calculates a Bezier curve from the last four sample points and adds the calculated curve points.
	 *
	 * @return <code>true</code> if the method was able to add the full Bezier curve
	 */
	public boolean tryAddLastBezier() {
		boolean bezier = false;
		// Same window and precondition as tryAddLastCurve, but routed through appendBezierPoints.
		int i = inputPoints.size();

		if (i > 3) {
			SamplePoint sp0 = inputPoints.get(i - 4);
			SamplePoint sp1 = inputPoints.get(i - 3);
			SamplePoint sp2 = inputPoints.get(i - 2);
			SamplePoint sp3 = inputPoints.get(i - 1);

			appendBezierPoints(sp0.x, sp0.y, sp0.size, sp0.pressure, sp1.x, sp1.y,
					sp1.size, sp1.pressure, sp2.x, sp2.y, sp2.size, sp2.pressure, sp3.x, sp3.y, sp3.size, sp3.pressure);
			bezier = true;
		}

		return bezier;
	}

	/**
	 * Interpolates the input points into a smoother set of curve points for rendering.
	 */
	public void smoothPoints() {
		int numSamples = inputPoints.size();

		// Fewer than two samples give nothing to interpolate and leave both vectors untouched.
		if (numSamples < 2) {
			// no points to smooth
		} else if (numSamples == 2) {
			SamplePoint sp1 = inputPoints.get(0), sp2;

			// The loop header moves sp2 into sp1 after each pass, so after this single pass sp1 is
			// the second sample.
			for (int i = 1; i < numSamples; i++, sp1 = sp2) {
				sp2 = inputPoints.get(i);

				// calculate an interpolated segment between the two points
				appendCosineSegment(sp1.x, sp1.y, sp1.size, sp1.pressure, sp2.x, sp2.y, sp2.size, sp2.pressure);
			}
			// Appends a copy of the last sample to the input list with the trailing flag set, so
			// the sample list grows from two to three.
			inputPoints.add(new SamplePoint(new PointF(sp1.x, sp1.y), sp1.pressure, sp1.size, sp1.time, true));

		} else if (numSamples > 2) {
			// With three or more samples, interpolation starts at the second sample, so the span
			// from the first sample to the second gets no points here; each later neighbouring
			// pair gets one cosine segment.
			SamplePoint sp1 = inputPoints.get(1), sp2;

			for (int i = 2; i < numSamples; i++, sp1 = sp2) {
				sp2 = inputPoints.get(i);

				// calculate an interpolated segment between the two points
				appendCosineSegment(sp1.x, sp1.y, sp1.size, sp1.pressure, sp2.x, sp2.y, sp2.size, sp2.pressure);
			}
		}
	}

	/**
	 * Calculates and inserts additional points after the user has finished sketching the stroke
	 * path, extending the last segment in order to represent flicks.
	 */
	public void addStrokeTail() {
		// Tails are added for highlighter and Zenbrush strokes always, and for any other type only
		// when the thickness parameter is not Constant.
		if (sprite.getThicknessParameter() != ThicknessParameter.Constant ||
				(sprite.getType() == Type.Hightlighter ||
						sprite.getType() == Type.Zenbrush)) {
			// extend the tail if necessary
			if (sprite.getType() == Type.Hightlighter) {
				int i = inputPoints.size();
				if (i >= 2) {
					SamplePoint sp0 = inputPoints.get(i - 2);
					SamplePoint sp1 = inputPoints.get(i - 1);

					// calculate additional points to extend the tail
					float dx = Math.abs(sp1.x - sp0.x);
					float dy = Math.abs(sp1.y - sp0.y);

					// calculate the delta values of the last sampled segment
					float ddx = sp1.x - sp0.x;
					float ddy = sp1.y - sp0.y;

					// extension step
					float wd2 = Math.max(1.0f, sp1.size);

					// Extrapolates along the line through the last two samples, stepping along
					// whichever axis moved more so the divisor is the larger delta; the step's
					// sign follows the direction of travel. For samples (0,0) then (10,5) with
					// size 3, the step is 3 and the two flick points are (13, 6.5) and (16, 8).
					if (dx > dy) {
						if (ddx < 0)
							wd2 = -wd2;

						// calculate the slope of the line
						float sdx = sp1.x - sp0.x;
						float sdy = sp1.y - sp0.y;
						// With this constant the line is y = (sdy*x + yl)/sdx, which gives back
						// sp1.y at x = sp1.x.
						float yl = sp1.x * sp0.y - sp0.x * sp1.y;

						// add the flick points
						float ex1 = sp1.x + wd2, ey1 = (sdy * ex1 + yl) / sdx;
						sprite.addPoint(ex1, ey1, sp1.pressure, sp1.time + 1, true);

						float ex2 = ex1 + wd2, ey2 = (sdy * ex2 + yl) / sdx;
						sprite.addPoint(ex2, ey2, sp1.pressure, sp1.time + 1, true);
					} else {
						// Mostly vertical motion solves the same line for x instead: x = (sdx*y -
						// xl)/sdy.
						if (ddy < 0)
							wd2 = -wd2;

						// calculate the slope of the line
						float sdx = sp1.x - sp0.x;
						float sdy = sp1.y - sp0.y;
						float xl = sp1.x * sp0.y - sp0.x * sp1.y;

						// add the flick points
						float ey1 = sp1.y + wd2, ex1 = (sdx * ey1 - xl) / sdy;
						sprite.addPoint(ex1, ey1, sp1.pressure, sp1.time + 1, true);

						float ey2 = ey1 + wd2, ex2 = (sdx * ey2 - xl) / sdy;
						sprite.addPoint(ex2, ey2, sp1.pressure, sp1.time + 1, true);
					}
				}
			} else {
				if (sprite.getType() == Type.Solid) {
					int i = inputPoints.size();
					if (i >= 2) {
						SamplePoint sp0 = inputPoints.get(i - 2);
						SamplePoint sp1 = inputPoints.get(i - 1);

						// calculate additional points to extend the tail
						float dx = sp1.x - sp0.x;
						float dy = sp1.y - sp0.y;
						float dx_abs = Math.abs(dx);
						float dy_abs = Math.abs(dy);

						// extension step
						float wd2 = Math.max(1.0f, sp1.size / sprite.scale);

						// Same line constant as in the highlighter branch: y = (dy*x + xl)/dx and
						// x = (dx*y - xl)/dy both pass through the two samples.
						float xl = sp1.x * sp0.y - sp0.x * sp1.y;

						// calculate the slope of the line
						if (dx_abs > dy_abs) {
							if (dx < 0)
								wd2 = -wd2;

							float ex = sp1.x + wd2, ey = (dy * ex + xl) / dx;
							// Below scale 1, tail points at pressure 0 are added repeatedly, each
							// step 5% longer than the last. The loop stops when the sprite reports
							// complete, which is then cleared, or when the newest stroke point's
							// bounds have collapsed to a single point. The point computed before
							// the loop is advanced once more before its first add, so the first
							// tail point lies two steps out.
							if (sprite.scale < 1.0f) {
								do {
									if (dx_abs > dy_abs) {
										ex += wd2;
										ey = (dy * ex + xl) / dx;
									} else {
										ey += wd2;
										ex = (dx * ey - xl) / dy;
									}
									sprite.addPoint(ex, ey, 0, sp1.time + 1, true);
									if (sprite.isComplete()) {
										sprite.setComplete(false);
										break;
									} else {
										StrokePoint temp = sprite.getStrokePoints().lastElement();
										if (Math.abs(temp.minX - temp.maxX) == 0
												&& Math.abs(temp.minY - temp.maxY) == 0)
											break;
									}
									wd2 *= 1.05f;
								} while (true);
							} else {
								// At scale 1 or more, a single point one step out is added,
								// keeping the last sample's pressure.
								sprite.addPoint(ex, ey, sp1.pressure, sp1.time + 1, true);
							}
						} else {
							if (dy < 0)
								wd2 = -wd2;

							float ey = sp1.y + wd2, ex = (dx * ey - xl) / dy;
							// Same growing loop as the horizontal case, stepping in y.
							if (sprite.scale < 1.0f) {
								do {
									if (dx_abs > dy_abs) {
										ex += wd2;
										ey = (dy * ex + xl) / dx;
									} else {
										ey += wd2;
										ex = (dx * ey - xl) / dy;
									}
									sprite.addPoint(ex, ey, 0, sp1.time + 1, true);
									if (sprite.isComplete()) {
										sprite.setComplete(false);
										break;
									} else {
										StrokePoint temp = sprite.getStrokePoints().lastElement();
										if (Math.abs(temp.minX - temp.maxX) == 0
												&& Math.abs(temp.minY - temp.maxY) == 0) {
											break;
										}
									}
									wd2 *= 1.05f;
								} while (true);
							} else {
								sprite.addPoint(ex, ey, sp1.pressure, sp1.time + 1, true);
							}
						}
					}
				} else if (sprite.getType() == Type.Zenbrush) {
					int i = inputPoints.size();
					if (i >= 2) {
						SamplePoint sp0 = inputPoints.get(i - 2);
						SamplePoint sp1 = inputPoints.get(i - 1);

						// calculate additional points to extend the tail
						float dx = sp1.x - sp0.x;
						float dy = sp1.y - sp0.y;
						float dx_abs = Math.abs(dx);
						float dy_abs = Math.abs(dy);

						// extension step
						float wd2 = Math.max(1.0f, (sp1.size / sprite.scale) / 2.0f);

						float xl = sp1.x * sp0.y - sp0.x * sp1.y;

						// add the flick points
						float ex1, ey1, ex2, ey2, ex3, ey3;

						// calculate the slope of the line
						if (dx_abs > dy_abs) {
							// A last delta between 5 and 15 units on the dominant axis quadruples
							// the step. Three points at pressure 0 follow, at half a step, one
							// step and two steps past the last sample: size 8 at scale 1 gives a
							// step of 4, a delta of 10 raises it to 16, and the points land 8, 16
							// and 32 units out.
							if (dx_abs > 5 && dx_abs < 15) {
								wd2 *= 4;
							}

							if (dx < 0)
								wd2 = -wd2;

							ex1 = sp1.x + wd2 / 2;
							ey1 = (dy * ex1 + xl) / dx;
						} else {
							if (dy_abs > 5 && dy_abs < 15) {
								wd2 *= 4;
							}
							if (dy < 0)
								wd2 = -wd2;
							ey1 = sp1.y + wd2 / 2;
							ex1 = (dx * ey1 - xl) / dy;
						}
						sprite.addPoint(ex1, ey1, 0, sp1.time + 1);

						if (dx_abs > dy_abs) {
							ex2 = ex1 + wd2 / 2;
							ey2 = (dy * ex2 + xl) / dx;
						} else {
							ey2 = ey1 + wd2 / 2;
							ex2 = (dx * ey2 - xl) / dy;

						}
						sprite.addPoint(ex2, ey2, 0, sp1.time + 1);

						if (dx_abs > dy_abs) {
							ex3 = ex2 + wd2;
							ey3 = (dy * ex3 + xl) / dx;
						} else {
							ey3 = ey2 + wd2;
							ex3 = (dx * ey3 - xl) / dy;
						}
						sprite.addPoint(ex3, ey3, 0, sp1.time + 1);
					}
				} else {
					// Any remaining type gets a single pressure-0 point one step past the last
					// sample along the same line, the step being size over scale and at least 1.
					int i = inputPoints.size();

					if (i >= 2) {
						SamplePoint sp0 = inputPoints.get(i - 2);
						SamplePoint sp1 = inputPoints.get(i - 1);

						// calculate additional points to extend the tail
						float dx = sp1.x - sp0.x;
						float dy = sp1.y - sp0.y;
						float dx_abs = Math.abs(dx);
						float dy_abs = Math.abs(dy);

						// extension step
						float wd2 = Math.max(1.0f, sp1.size / sprite.scale);

						// calculate the slope of the line
						float sdx = sp1.x - sp0.x;
						float sdy = sp1.y - sp0.y;
						float xl = sp1.x * sp0.y - sp0.x * sp1.y;

						// add the flick points
						float ex1, ey1;

						if (dx_abs > dy_abs) {
							if (dx < 0)
								wd2 = -wd2;

							ex1 = sp1.x + wd2;
							ey1 = (sdy * ex1 + xl) / sdx;
						} else {
							if (dy < 0)
								wd2 = -wd2;

							ey1 = sp1.y + wd2;
							ex1 = (sdx * ey1 - xl) / sdy;
						}
						sprite.addPoint(ex1, ey1, 0, sp1.time + 1, true);
					}
				}
			}
		}
	}
}
