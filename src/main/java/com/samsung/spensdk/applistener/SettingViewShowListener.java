/*
 * Declares callbacks telling whether the pen, eraser, text or filling setting view is being shown
 * or hidden.
 */
package com.samsung.spensdk.applistener;

public interface SettingViewShowListener {
    public void onPenSettingViewShow(boolean isShow);
    public void onEraserSettingViewShow(boolean isShow);
    public void onTextSettingViewShow(boolean isShow);
    public void onFillingSettingViewShow(boolean isShow);
}
