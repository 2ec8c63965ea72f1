/*
 * Builds each kind of sprite and gives it its behaviors: a hit tester, a transformer and a
 * selection handler. Stroke, beautify and string sprites receive the monitor and selection manager
 * stored by setDependencies, so that method must be called before them; until it is, they receive
 * null. Text and shape sprites use a rotated-rectangle hit tester with a plain selector and need
 * no dependencies. createGroup moves sprites out of the stage's list into a new group and records
 * where each one sat.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;

import com.caltevan.HwBeautify.BeautifyManager;

import java.util.List;

/**
 * 
 * SpriteBuilder 에 대한 Default 구현 방식.
 * 
 */
class DefaultSpriteFactory implements SpriteBuilder {
	private Context context;
	private SystemResourceMonitor monitor;
	private SelectionManager strokeFactory;
	private Setting setting;

	public DefaultSpriteFactory(Context context) {
		this.context = context;
	}
	
	/* (non-Javadoc)
	 * @see com.samsung.sdraw.SpriteBuilder#createBeautifySprite(com.samsung.sdraw.AbstractModeContext, int, int, int, int, com.caltevan.HwBeautify.BeautifyManager, int, int[], int)
	 */
	@Override
	public BeautifySprite createBeautifySprite(AbstractModeContext settings, int count, int kind,
			int sampleSpacing, int samplePoints, BeautifyManager beautifyManager,
			int strokeSize, int[] points2, int strokeColor) {
		// initPoints runs after initialize has stored the settings, and behaviors are attached
		// only to the finished sprite.
		BeautifySprite sprite = new BeautifySprite(beautifyManager);
		sprite.initialize(settings, count, kind, sampleSpacing, samplePoints, strokeSize, points2, strokeColor);
		sprite.initPoints();
		
		sprite.setBehavior(new SpriteHitTester2(sprite, monitor), new SpriteTransformer(sprite),
				new SpriteSelectionHandler(sprite, monitor, strokeFactory));
		
		return sprite;
	}
	
	/* (non-Javadoc)
	 * @see com.samsung.sdraw.SpriteBuilder#createStrokeSprite(com.samsung.sdraw.StrokeSprite.Type, com.samsung.sdraw.StrokeSprite.ThicknessParameter, com.samsung.sdraw.StrokeSprite.InputMethod, float, int)
	 */
	@Override
	public StrokeSprite createStrokeSprite(
			StrokeSprite.Type strokeType, 
			StrokeSprite.ThicknessParameter thicknessParam, 
			StrokeSprite.InputMethod inputMethod, 
			float sizeFactor, 
			int backgroundColor) {
		StrokeSprite sprite = new StrokeSprite();
		// prepare runs before configure, and the setting is attached after configure.
		sprite.prepare();
		sprite.configure(strokeType, thicknessParam, inputMethod, sizeFactor, backgroundColor);
		sprite.setSetting(setting);
		
		sprite.setBehavior(new SpriteHitTester2(sprite, monitor), new SpriteTransformer(sprite),
				new SpriteSelectionHandler(sprite, monitor, strokeFactory));
		
		return sprite;
	}
	
	/* (non-Javadoc)
	 * @see com.samsung.sdraw.SpriteBuilder#createTextSprite(float, float, int, int, android.text.Layout.Alignment, android.text.Editable, java.lang.String)
	 */
	@Override
	public TextSprite createTextSprite(float x, float y, int minWidth, int maxHeight, Layout.Alignment align, Editable editableText,
	     String languageCode) {
	    TextSprite textSprite = new TextSprite(context);
	    textSprite.setLayoutBounds(editableText, x, y, minWidth, maxHeight, align);
	
	    // Only this method uses the Context given to the constructor.
	    textSprite.setBehavior(new RotatedRectHitTester(textSprite), new SpriteTransformer(textSprite), new SpriteSelector());
	    
	    return textSprite;
	}
	
	/* (non-Javadoc)
	 * @see com.samsung.sdraw.SpriteBuilder#createStringSprite(com.samsung.sdraw.AbstractModeContext, int, int, int, android.graphics.RectF, java.lang.String)
	 */
	@Override
	public FillSprite createStringSprite(AbstractModeContext settings, int count,
			int kind, int samplePoints, RectF bounds, String text) {
		FillSprite sprite = new FillSprite();
	    sprite.initialize(settings, count, kind, samplePoints, bounds, text);
	    sprite.setBehavior(new SpriteHitTester2(sprite, monitor), new SpriteTransformer(sprite),
	    		new SpriteSelectionHandler(sprite, monitor, strokeFactory));
		
		return sprite;
	}

	/* (non-Javadoc)
	 * @see com.samsung.sdraw.SpriteBuilder#createGroup(java.util.List, com.samsung.sdraw.AbstractStage)
	 */
	@Override
	public GroupSprite createGroup(List<AbstractSprite> sprites, AbstractStage stage) {
		GroupSprite group = new GroupSprite(sprites);
		// All indices are read before any removal, so each one is the sprite's original position,
		// and a sprite not in the list gets -1. Grouping C and A out of [A, B, C] records 2 and
		// then 0.
		for (int i = 0; i < sprites.size(); i++) {
			AbstractSprite sprite = sprites.get(i);
			group.setChildIndex(i, stage.sprites.indexOf(sprite));
		}
		// The group itself is not added to the stage here.
		for (AbstractSprite sprite: sprites)
			stage.sprites.remove(sprite);
		
		group.setBehavior(new GroupHitTester(group), new GroupTransformer(group), new GroupedSpriteSelecting(group));
		return group;
	}

	/* (non-Javadoc)
	 * @see com.samsung.sdraw.SpriteBuilder#createShapeSprite(float, float, int, int, int)
	 */
	@Override
	public BitmapSprite createShapeSprite(float x, float y, int width,
			int height, int style) {
		BitmapSprite shape = new BitmapSprite();
		shape.setGeometry(x, y, width, height, style);
		shape.setBehavior(new RotatedRectHitTester(shape),
	            new SpriteTransformer(shape), new SpriteSelector());
		
		return shape;
	}
	
	/**
	 * SelectionManager 와 SystemResourceMonitor instance를 set 한다.
	 * @param monitor SystemResourceMonitor instance
	 * @param strokeFactory SelectionManager instance
	 * @param setting Setting instance
	 */
	public void setDependencies(SystemResourceMonitor monitor, SelectionManager strokeFactory, 
			Setting setting) {
		// The SelectionManager given here is passed to every SpriteSelectionHandler this factory
		// creates.
		this.monitor = monitor;
		this.strokeFactory = strokeFactory;
		this.setting = setting;
	}
}
