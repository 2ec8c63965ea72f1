package com.samsung.sdraw;

import android.graphics.RectF;

/**
 * 객체의 이동, 회전, 크기 변경을 위한 interface
 * 
 */
interface Transformable {

	/**
	 * 객체를 이동한다.
	 * 
	 * @param pointF
	 *            이동할 거리.
	 */
	void moveBy(PointF pointF);

	/**
	 * 지정한 위치로 객체를 이동한다.
	 * 
	 * @param cx
	 *            x 축 좌표
	 * @param cy
	 *            y 축 좌표
	 */
	void moveTo(float cx, float cy);

	/**
	 * 지정한 상대 각도 만큼 객체를 회전한다.
	 * 
	 * @param angle
	 *            회전할 각도 (상대각도)
	 */
	void rotateBy(float angle);

	/**
	 * 지정한 절대 각도 까지 객체를 회전한다. (절대각도)
	 * 
	 * @param angle
	 *            회전할 각도
	 */
	void rotateTo(float angle);

	/**
	 * 지정한 rectangle 사이즈로 사이즈를 변경한다.
	 * 
	 * @param rect
	 *            변경할 rectangle
	 */
	void resizeTo(RectF rect);

	/**
	 * 지정한 좌표 4개로 객체의 사이즈를 변경한다.
	 * 
	 * @param points
	 *            결과 객체의 4 좌표를 지정
	 */
	void resizeTo(PointF[] points);
}
