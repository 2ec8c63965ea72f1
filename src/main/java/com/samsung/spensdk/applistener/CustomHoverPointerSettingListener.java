/*
 * Declares callbacks that each receive a default hover pointer Drawable and return the Drawable to
 * use, one per pointer situation; the stroke, text and filling callbacks also receive the matching
 * settings object, so the returned pointer can depend on those settings.
 */
package com.samsung.spensdk.applistener;

import android.graphics.drawable.Drawable;

import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;

public interface CustomHoverPointerSettingListener
{
    public Drawable onHoverPointerDefault(Drawable defaultHoverPointer);
    public Drawable onHoverPointerForPicker(Drawable defaultPickerHoverPointer);
    public Drawable onHoverPointerForMove(Drawable defaultMoveHoverPointer);
    public Drawable onHoverPointerForStroke(SettingStrokeInfo strokeInfo, Drawable defaultStrokeHoverPointer);
    public Drawable onHoverPointerForText(SettingTextInfo textInfo, Drawable defaultTextHoverPointer);
    public Drawable onHoverPointerForFilling(SettingFillingInfo fillingInfo, Drawable defaultFillingHoverPointer);
}
