/*
 * Base for shape sprites. It keeps the target sprite together with anchor and handle point arrays;
 * the constructor sets only the sprite, so both arrays stay null until a subclass fills them.
 */
package com.samsung.sdraw;

/** 
 * @ingroup  SDK-PRO-BACKENDAPI 
 * This class defines common function between base Class of SpriteRoundRect for Shape Recognition 
 * and base Class of SpriteBezierCurve for Beautify mode.
 *
 */ 
class SpriteShapeBase {
	
	/** 
	 * Property
	 * Point for shape. 
	 */ 
	protected PointF[] anchors;
	
	/** 
	 * Property
	 * Shape Handle. 
	 */ 
	protected PointF[] handles;
	
	/** 
	 * Property
	 * Abstract sprite for shape. 
	 */ 
	protected AbstractSprite sprite;

	/**
	 *  생성자
	 *  SpriteShapeBase 생성자 -> sprite  객체 
	 * @param shape
	 * 		Abstract sprite input class. 
	 */
	protected SpriteShapeBase(AbstractSprite shape){
		sprite = shape;
	}
}
