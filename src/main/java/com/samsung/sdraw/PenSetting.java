/*
 * Holds one entry of the recent pen list: a number used as its storage key, a selected flag, a
 * 95x85 ARGB thumbnail, and a PenPreset with the actual attributes. Most accessors forward
 * straight to the preset, some under different names: setCursive and getCursive use the slant
 * index, and setLineFillStyle and getLineFillStyle use the line fill style index.
 * Equality compares only the presets, so number, selection and thumbnail are ignored. recycle
 * frees the thumbnail when the entry is dropped.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * @ingroup SDK-BASE-BACKENDAPI
 * This class manages the recent pen setting that user can easily access through the palette.
 */
class PenSetting {
	
	/** 
	 * Property
	 * Pen Number. 
	 */ 
	private int number;
	
	/** 
	 * Property
	 * Indicates whether this pen setting is selected or not. 
	 */ 
	private boolean selected;
	
	/** 
	 * Property
	 * Bitmap for thumbnail 
	 */ 
	private Bitmap thumbnail;
	
	/** 
	 * Property
	 * Pen settings.
	 */ 
	private PenPreset penAttributes;
	
	/**
	 * Constructor with new default pen attributes.
	 */
	public PenSetting(){
		// The number is left at 0 until setNumber is called.
		selected = false;
		// Every instance allocates its own 95x85 thumbnail bitmap.
		thumbnail = Bitmap.createBitmap(95, 85, Bitmap.Config.ARGB_8888);
		penAttributes = new PenPreset();
	}
	
	/**
	 * Constructor with given pen number and pen attributes.
	 * 
	 * @param number
	 * 		Pen.
	 * @param penSetting
	 * 		Pen settings.
	 */
	public PenSetting(int number, PenPreset penSetting){
		selected = false;
		thumbnail = Bitmap.createBitmap(95, 85, Bitmap.Config.ARGB_8888);
		// The preset is stored as given, so changes made through the caller's reference show up in
		// this setting.
		this.penAttributes = penSetting;
		this.number = number;
	}
	
	/**
	 * Releases the thumbnail bitmap.
	 */
	public void recycle(){
		// After recycling, the field is null, so getThumbnail returns null from then on.
		BitmapIo.recycleBitmap(thumbnail);		
		thumbnail = null;
	}
		
	/**
	 * Checks whether this is equal to pen setting of parameter.
	 * 
	 * @param obj
	 * 		Pen setting for comparison.
	 * @return Whether this is equal to pen setting of parameter.
	 */
	@Override
	public boolean equals(Object obj){
		if(obj == null || !(obj instanceof PenSetting)) return false;
		PenSetting setting = (PenSetting) obj;
		// Two settings with different numbers or thumbnails are equal when their presets are
		// equal.
		return this.penAttributes.equals(setting.getPenAttributes()); 
	}
	
	/**
	 * Sets pen number.
	 * 
	 * @param number
	 * 		Pen number.
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Sets whether this pen setting is selected or not.
	 * 
	 * @param selected
	 * 		Whether this pen setting is selected or not.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Sets information on modulation of pen stroke.
	 * 
	 * @param modulation
	 * 		Information on modulation.
	 */
	public void setModulation(int[] modulation) {
		// The modulation array is passed to the preset as its style params; getModulation reads
		// them back as the beautify style params.
		penAttributes.setStyleParams(modulation);
	}

	/**
	 * Returns bitmap for thumbnail.
	 * 
	 * @return Bitmap for thumbnail.
	 */
	public Bitmap getThumbnail() {
		return thumbnail;
	}

	/**
	 * Sets pen width.
	 * 
	 * @param penWidth
	 * 		Pen width.
	 */
	public void setWidth(int penWidth) {
		penAttributes.setPenWidth(penWidth);
	}

	/**
	 * Returns pen number.
	 * 
	 * @return Pen number.
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * Sets pen transparency.
	 * 
	 * @param penAlpha
	 * 		Pen transparency.
	 */
	public void setAlpha(int penAlpha) {
		penAttributes.setPenAlpha(penAlpha);
	}

	/**
	 * Returns thickness of pen stroke.
	 * 
	 * @return Thickness of pen stroke.
	 */
	public int getWidth() {
		return penAttributes.getPenWidth();
	}

	/**
	 * Sets pen type.
	 * 
	 * @param penType
	 * 		Pen type.
	 */
	public void setType(int penType) {
		penAttributes.setPenType(penType);
	}

	/**
	 * Returns pen transparency.
	 * 
	 * @return Pen transparency.
	 */
	public int getAlpha() {
		return penAttributes.getPenAlpha();
	}

	/**
	 * Sets pen color.
	 * 
	 * @param penColor
	 * 		Pen color.
	 */
	public void setColor(int penColor) {
		penAttributes.setPenColor(penColor);
	}

	/**
	 * Returns pen type.
	 * 
	 * @return Pen type.
	 */
	public int getType() {
		return penAttributes.getPenType();
	}

	/**
	 * Sets information on slant.
	 * 
	 * @param slant
	 * 		Information on slant.
	 */
	public void setCursive(int slant) {
		// setCursive writes the preset's slant index, which getCursive reads.
		penAttributes.setSlantIndex(slant);
	}

	/**
	 * Returns pen color.
	 * 
	 * @return Pen color.
	 */
	public int getColor() {
		return penAttributes.getPenColor();
	}

	/**
	 * Sets pen brush style ID.
	 * 
	 * @param beautifyId
	 * 		Pen brush style ID.
	 */
	public void setBeautifyId(int beautifyId) {
		// setBeautifyId writes the beautify id, which getBeautifyId reads.
		penAttributes.setBeautifyId(beautifyId);
	}

	/**
	 * Returns whether this pen setting is selected or not.
	 * 
	 * @return
	 * 		Whether it is selected or not.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Sets information on pen fill style.
	 * 
	 * @param lineFillStyle
	 * 		Information on pen fill style.
	 */
	public void setLineFillStyle(int lineFillStyle) {
		// setLineFillStyle writes the line fill style index, which getLineFillStyle reads.
		penAttributes.setLineFillStyleIndex(lineFillStyle);
	}

	/**
	 * Returns pen attributes.
	 * 
	 * @return Pen attributes.
	 */
	public PenPreset getPenAttributes() {
		return penAttributes;
	}

	/**
	 * Returns information on pen modulation.
	 * 
	 * @return Information on pen modulation.
	 */
	public int[] getModulation() {
		return penAttributes.getBeautifyStyleParams();
	}

	/**
	 * Returns pen brush style ID.
	 * 
	 * @return Pen brush style ID.
	 */
	public int getBeautifyId() {
		return penAttributes.getBeautifyId();
	}

	/**
	 * Returns information on pen fill style.
	 * 
	 * @return Information on pen fill style.
	 */
	public int getLineFillStyle() {
		return penAttributes.getLineFillStyleIndex();
	}

	/**
	 * Returns information on slant.
	 * 
	 * @return Information on slant.
	 */
	public int getCursive() {
		return penAttributes.getSlantIndex();
	}

	/**
	 * Returns information
	 * 	
	 * @return 	information of the my data
	 */
	@Override
	public String toString() {
		// The labels take their values by position. Cursive shows params[0], Sustenance params[2]
		// and Dummy params[3], and Modulation shows params 5, 4, 6 and 7 in that order, so the
		// array needs at least 8 entries. %2x prints hex padded to width 2.
		return String.format("Number:%d Type:%d Width:%d RGB(%2x,%2x,%2x) Alpha:%2x\nBeautifyId:%d LineFillStyle:%d Cursive:%d Sustenance:%d Dummy:%d Modulation:%d %d %d %d", 
				number, penAttributes.getPenType(), penAttributes.getPenWidth(), 
				Color.red(penAttributes.getPenColor()), Color.green(penAttributes.getPenColor()), Color.blue(penAttributes.getPenColor()), 
				penAttributes.getPenAlpha(), penAttributes.beautifyId, penAttributes.getLineFillStyleIndex(), 
				penAttributes.getBeautifyStyleParams()[0], 
				penAttributes.getBeautifyStyleParams()[2], 
				penAttributes.getBeautifyStyleParams()[3], 
				penAttributes.getBeautifyStyleParams()[5],
				penAttributes.getBeautifyStyleParams()[4], 
				penAttributes.getBeautifyStyleParams()[6],
				penAttributes.getBeautifyStyleParams()[7]
				);
	}
	
}
