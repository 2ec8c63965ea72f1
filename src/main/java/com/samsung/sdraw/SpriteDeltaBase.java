/*
 * Base that keeps a target sprite and one float, delta, which records how much a value changed
 * between two steps of an action.
 */
package com.samsung.sdraw;

/**
 *  @ingroup  SDK-PRO-BACKENDAPI
 *  This class defines common function between base class of SpriteRotation and base class of SpritePosition.
 *
 */
class SpriteDeltaBase {
	
	/** 
	 * Property
	 * Changing value on middle of the action. 
	 */ 
	protected float delta;
	
	/** 
	 * Property
	 * Abstract sprite for shape. 
	 */ 
	protected AbstractSprite sprite;
	
	/**
	 * 생성자
	 * SpriteDeltaBase 생성자 -> 스프라이트 객체에 상속 
	 * @param shape
	 *      set the sprite object
	 */
	protected SpriteDeltaBase(AbstractSprite shape){
		sprite = shape;
	}
	
	/**
	 * Method
	 * 이전 값과 다음 값의 차이를 delta 로 설정 
	 * @param prevValue
	 * 		set the previous value 
	 * @param nextValue
	 * 		set next value
	 */
	protected void setDelta(float prevValue, float nextValue) {
		// For example, prev 30 and next 45 give a delta of 15; the delta is negative when the
		// value decreases.
		this.delta = nextValue - prevValue;
	}


	
}
