/*
 * Holds one touch sample: its position, pen size, pressure, time, and whether it ends the input.
 */
package com.samsung.sdraw;

import java.nio.ByteBuffer;

/**
 * 터치 입력의 개별 샘플
 * 
 */
class SamplePoint {
	/** x좌표 */
	public float x;
	/** y좌표 */
	public float y;
	/** 펜 굵기 */
	public float size;
	/** 압력 */
	public float pressure;
	/** 시간 */
	public long time;
	/** 포인트가 입력 좌표의 끝인지 여부*/
	public boolean last;
	/** 기본 생성 */
	public SamplePoint() {
	}
	public SamplePoint(PointF position, float pressure, float size, long time,
			boolean last) {
		super();
		this.x = position.x;
		this.y = position.y;
		this.size = size;
		this.pressure = pressure;
		this.time = time;
		this.last = last;
	}
	/**
	 * Takes pressure before size, unlike the order of the fields and of the buffer.
	 */
	public SamplePoint(float x, float y, float pressure, float size, long time,
			boolean last) {
		super();
		this.x = x;
		this.y = y;
		this.size = size;
		this.pressure = pressure;
		this.time = time;
		this.last = last;
	}
	/**
	 * Reads four floats, a long and an int in that order, 28 bytes in all, and advances the
	 * buffer; any non-zero int sets last.
	 */
	public SamplePoint(ByteBuffer saveBuffer) {
		super();
		this.x = saveBuffer.getFloat();
		this.y = saveBuffer.getFloat();
		this.size = saveBuffer.getFloat();
		this.pressure = saveBuffer.getFloat();
		this.time = saveBuffer.getLong();
		this.last = saveBuffer.getInt() != 0;
	}
}
