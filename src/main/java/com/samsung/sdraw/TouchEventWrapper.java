/*
 * Wraps a MotionEvent but keeps its own pressure, down time and event time. Those three values can
 * change without touching the event, while position, action and history are read from and written
 * to the event itself.
 */
package com.samsung.sdraw;

import android.view.MotionEvent;

class TouchEventWrapper {

	private MotionEvent event;
	private float pressure;
	private long downTime;
	private long eventTime;

	TouchEventWrapper(int action, float cx, float cy, long downTime,
			long eventTime, float pressure, int metaState) {
		// Builds a single-pointer event with size 1.0 and zero precision, device id and edge
		// flags; this wrapper owns it until recycle.
		event = MotionEvent.obtain(downTime, eventTime, action, cx, cy,
				pressure, 1.0f, metaState, 0.0f, 0.0f, 0, 0);
		this.pressure = pressure;
		this.downTime = downTime;
		this.eventTime = eventTime;
	}
	
	TouchEventWrapper(MotionEvent event){
		this.event = event;
		this.pressure = event.getPressure();
		this.downTime = event.getDownTime();
		this.eventTime = event.getEventTime();
	}

	int getAction() {
		return event.getAction();
	}

	void setPressure(float pressure) {
		this.pressure = pressure;
	}

	void setLocation(float x, float y) {
		event.setLocation(x,y);		
	}

	void setAction(int action) {
		event.setAction(action);
	}

	/**
	 * Only the action and location reach the event; the times and pressure update the stored
	 * fields, which the getters return.
	 */
	void update(int action, float x, float y, long downTime, long eventTime,
			float pressure) {
		setAction(action);
		setLocation(x,y);
		setDownTime(downTime);
		setEventTime(eventTime);
		setPressure(pressure);
	}

	void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	int getPointerId(int pointIndex) {
		return event.getPointerId(pointIndex);
	}

	long getEventTime() {
		return eventTime;
	}

	void setDownTime(long downTime) {
		this.downTime = downTime;
	}

	float getPressure() {
		return pressure;
	}

	float getHistoricalX(int index) {
		return event.getHistoricalX(index);
	}

	float getX() {
		return event.getX();
	}

	float getHistoricalY(int index) {
		return event.getHistoricalY(index);
	}
	
	float getY() {
		return event.getY();
	}

	float getHistoricalPressure(int index) {
		return event.getHistoricalPressure(index);
	}

	int getPointerCount() {
		return event.getPointerCount();		
	}

	long getHistoricalEventTime(int index) {
		return event.getHistoricalEventTime(index);
	}

	int getHistorySize() {
		return event.getHistorySize();
	}

	/**
	 * Returns the event to the pool, so no other method may be called afterwards.
	 */
	void recycle() {
		event.recycle();
	}

}
