/*
 * Hosts the drawing surface and keeps three pairs in step: the renderer's stored pen, text and
 * filling state; the setting infos held here; and the setting panel and mode context that apply
 * them. Data flows inward through the sync methods (renderer snapshot to setting info to panel)
 * and outward through the apply methods (setting info to modeContext.mSetting). Text styling goes
 * either to the live text box or to a single selected TextSprite on the stage. The dropper
 * preview, the text delete popups and hover edge scrolling share the color, size and flag fields
 * declared here, and both popups need a RelativeLayout parent.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasEventListener, CanvasStateListener {
    private static int[] alignmentGravityMap;
    InitializeFinishListener initializeFinishListener;
    OnInitializeFinishListener onInitializeFinishListener;
    OnObjectListener objectListener;
    OutOfMemoryListener mOutOfMemoryListener;
    OnLongPressListener longPressListener;
    ObjectDepthChangeListener objectDepthChangeListener;
    OnSettingViewShowListener settingViewShowListener;
    OnDropperModeEnabledListener dropperModeEnabledListener;
    OnOrientationChangedListener orientationChangedListener;
    /**
     * Holds the most recent non-eraser pen preset; setEraserMode2 reads its pen type back when
     * leaving eraser mode.
     */
    PenPreset backgroundInfo;
    PenSettingInfo penSettingInfo;
    LinkedList<ObjectInfo> mObjectInfos;
    ModeContext modeContext;
    TextSettingInfo textSettingInfo;
    FillingSettingInfo fillingSettingInfo;
    CanvasRenderer renderer;
    PenSettingInfo latestPenSettings;
    /**
     * Filled by applyPenSetting only when the setting panel's list has no matching preset and the
     * pen is not the eraser; syncPenSettings2 seeds it once if it is still null.
     */
    private PenPreset lastPenSetting = null;
    private Context context;
    private ZoomController zoomController;
    private SettingView settingView;
    private DisallowInterceptEditText textBoxView;
    private View kidsPopupView;
    private View mTextDeletePopup;
    private ImageButton mDeleteButton;
    private ImageButton mCancelButton;
    private ImageView arrowImage;
    private View dropperView;
    private View dropperView2;
    private int kidsPopupWidth;
    private int kidsPopupHeight;
    private int mMarginLeft;
    private int mMarginTop;
    /**
     * One-time copy of the text settings, taken before the first style change to a selected text
     * sprite; textSettingCopied keeps later calls from overwriting it.
     */
    private TextSettingInfo mTextSettingCopy;
    private boolean textSettingCopied = false;
    private DefaultDialog resourceHelper;
    /**
     * Mode the dropper returns to when updateFloatingPopup is called in mode 3; the value 2 makes
     * the dropper refuse to open.
     */
    int previousMode = 1;
    /**
     * Holds a copy of the text box content only while applyTextStyle rewrites its spans; it is
     * null again once setText has run.
     */
    private Editable mEditableText;
    private SystemResourceMonitor.MainResource mainResource;
    boolean pendingLayout = false;
    private boolean mIsEventBusAttached = false;
    String fontPath = "";
    /**
     * When -1, applyTextStyle records the style bits in textSettingInfo and moves the cursor to
     * the end; any other value makes it restore the earlier selection instead.
     */
    private int cursorPosition = -1;
    private boolean dropperMode = false;
    private boolean allowPanning = true;
    private boolean hoverScrolling = false;
    OnDropperColorChangeListener dropperColorChangeListener = null;
    /**
     * Preview color shown by the dropper popup, always stored with full alpha.
     */
    private int dropperColor = ColorPalette.DEFAULT_COLOR;
    /**
     * False until a color has been shown once; updateFloatingPopup then paints this color instead
     * of reading it from the current setting.
     */
    private boolean colorPicked = false;
    /**
     * One-shot flag: applyTextAlignment and applyTextFont push the value to the text box only
     * while it is set, then clear it.
     */
    private boolean colorSyncPending = false;
    private ViewGroup dropperContainer = null;
    private String deleteLabel = "Delete";
    private int downX;
    /**
     * -1 means not yet cached; clampPopupToParent stores the measured size on its first run and
     * reuses it afterwards.
     */
    private int dropperViewWidth = -1;
    private int dropperViewHeight = -1;
    private float mPenScale = 1.0f;
    int lastPenType = 0;
    private long mHoverScrollInterval = 300;
    /**
     * Edge bits read by onHoverScrollTick: 1 scrolls by +dx, 4 by -dx, 2 by +dy, 8 by -dy; 0 stops
     * scrolling.
     */
    private int edgeScrollFlags = 0;
    /**
     * Flags seen on the previous tick; the hover listener is notified only when the current flags
     * differ from this value.
     */
    private int hoverScrollCount = 0;
    private boolean scrollEdgeOnHover = true;
    private boolean hovering = false;
    /**
     * Base hover scroll distance, multiplied by the zoom scale on each tick.
     */
    private float mHoverScrollStep = 10.0f;
    private Matrix mMatrix = new Matrix();
    private float leftEdgeSpeed = 0.0f;
    /**
     * Despite their names, this field and mSavedTranslateX hold the top and the negated right edge
     * speeds set by setHoverScrollSpeed.
     */
    private float mSavedScaleY = 0.0f;
    private float mSavedTranslateX = 0.0f;
    private float bottomEdgeSpeed = 0.0f;
    private boolean leftEdgeShowing = false;
    private boolean mScrollTopActive = false;
    private boolean mScrollRightActive = false;
    private boolean bottomEdgeShowing = false;
    private OnHoverScrollListener hoverScrollListener = null;

    private enum ResizeHandle {
        NONE,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    // Style bits: 1 = bold, 2 = italic, 4 = underline
    private void applyTextStyle(int style) {
        // Two paths: restyle the whole text of the visible text box, or, in mode 3, restyle the
        // one selected TextSprite on the stage.
        if (isShowTextBox()) {
            SpannableStringBuilder spannableStr = (SpannableStringBuilder) this.textBoxView.getText();
            // Snapshot of the text before the spans are changed; it is cleared again just after
            // setText.
            this.mEditableText = new SpannableStringBuilder(spannableStr);
            int tempStart = this.textBoxView.getSelectionStart();
            int tempEnd = this.textBoxView.getSelectionEnd();
            // Every StyleSpan is removed while the old style is read into type; a span whose style
            // is 3 (bold and italic together) is removed but adds no bit.
            StyleSpan[] sp = (StyleSpan[]) spannableStr.getSpans(0, spannableStr.length(), StyleSpan.class);
            int type = 0;
            for (int i = 0; i < sp.length; i++) {
                if (sp[i].getStyle() == 1) {
                    type |= 1;
                }
                if (sp[i].getStyle() == 2) {
                    type |= 2;
                }
                spannableStr.removeSpan(sp[i]);
            }
            // Any underline span anywhere in the text sets bit 4.
            for (UnderlineSpan span : (UnderlineSpan[]) spannableStr.getSpans(0, spannableStr.length(), UnderlineSpan.class)) {
                type |= 4;
                spannableStr.removeSpan(span);
            }
            // New spans always cover the whole text with flag 18 (SPAN_INCLUSIVE_INCLUSIVE), so
            // text typed at either end picks up the style. For example, style 5 adds bold and
            // underline and leaves italic off.
            if ((style & 1) == 1) {
                spannableStr.setSpan(new StyleSpan(1), 0, spannableStr.length(), 18);
            }
            if ((style & 2) == 2) {
                spannableStr.setSpan(new StyleSpan(2), 0, spannableStr.length(), 18);
            }
            if ((style & 4) == 4) {
                spannableStr.setSpan(new UnderlineSpan(), 0, spannableStr.length(), 18);
            }
            // setText replaces the content and resets the selection, so the selection saved before
            // must be put back.
            this.textBoxView.setText(spannableStr);
            this.mEditableText = null;
            if (this.cursorPosition != -1) {
                // The saved bounds are clamped to the new length so setSelection cannot throw
                // IndexOutOfBoundsException.
                if (tempStart > this.textBoxView.getText().length()) {
                    tempStart = this.textBoxView.getText().length();
                }
                if (tempEnd > this.textBoxView.getText().length()) {
                    tempEnd = this.textBoxView.getText().length();
                }
                this.textBoxView.setSelection(tempStart, tempEnd);
                return;
            }
            // This stores the bits found before the call (type), not the style just applied.
            this.textSettingInfo.setTextType(type);
            if (this.settingView != null) {
                this.settingView.updateTextSetting(this.textSettingInfo);
            }
            // With no tracked cursor position, the cursor is placed after the last character.
            this.textBoxView.setSelection(this.textBoxView.getText().length());
        } else if (this.modeContext.getMode() == 3) {
            ArrayList<AbstractSprite> sprites = this.modeContext.mStage.getSelectedSprites();
            // Only a selection of exactly one sprite, and only a TextSprite, is restyled; anything
            // else is ignored.
            if (sprites.size() == 1) {
                AbstractSprite sprite = sprites.get(0);
                if (sprite instanceof TextSprite) {
                    if (!this.textSettingCopied && this.settingView != null && this.textSettingInfo != null) {
                        this.mTextSettingCopy.setTextColor(this.textSettingInfo.getTextColor());
                        this.mTextSettingCopy.setTextSize(this.textSettingInfo.getTextSize());
                        this.mTextSettingCopy.setTextType(this.textSettingInfo.getTextType());
                        this.mTextSettingCopy.setTextFont(this.textSettingInfo.getTextFont());
                        this.mTextSettingCopy.setTextAlignment(this.textSettingInfo.getTextAlignment());
                        this.textSettingCopied = true;
                    }
                    TextSprite textSprite = (TextSprite) sprite;
                    // Works on a new builder built from the sprite's text, so the sprite is
                    // changed only through modifyTextSprite below.
                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(textSprite.getText());
                    // This array holds all StyleSpans; the first loop removes the bold ones and
                    // the loop further down reuses it to remove the italic ones, so spans of style
                    // 3 stay in place.
                    StyleSpan[] boldSpans = (StyleSpan[]) spannableBuilder.getSpans(0, spannableBuilder.length(), StyleSpan.class);
                    for (int i2 = 0; i2 < boldSpans.length; i2++) {
                        if (boldSpans[i2].getStyle() == 1) {
                            spannableBuilder.removeSpan(boldSpans[i2]);
                        }
                    }
                    if ((style & 1) == 1) {
                        spannableBuilder.setSpan(new StyleSpan(1), 0, spannableBuilder.length(), 18);
                    }
                    for (int i3 = 0; i3 < boldSpans.length; i3++) {
                        if (boldSpans[i3].getStyle() == 2) {
                            spannableBuilder.removeSpan(boldSpans[i3]);
                        }
                    }
                    if ((style & 2) == 2) {
                        spannableBuilder.setSpan(new StyleSpan(2), 0, spannableBuilder.length(), 18);
                    }
                    UnderlineSpan[] sp2 = (UnderlineSpan[]) spannableBuilder.getSpans(0, spannableBuilder.length(), UnderlineSpan.class);
                    for (int i4 = 0; i4 < sp2.length; i4++) {
                        spannableBuilder.removeSpan(sp2[i4]);
                    }
                    if ((style & 4) == 4) {
                        spannableBuilder.setSpan(new UnderlineSpan(), 0, spannableBuilder.length(), 18);
                    }
                    // Position, width, height and alignment are passed unchanged, so only the
                    // spans of the text differ.
                    this.modeContext.mStage.modifyTextSprite(textSprite, textSprite.position, (int) textSprite.getWidth(), (int) textSprite.getHeight(), textSprite.getAlignment(), spannableBuilder, true);
                    // Selecting the same sprites again refreshes the selection state after the
                    // sprite has been replaced.
                    this.modeContext.getSelectMode().selectSprites(this.modeContext, sprites);
                }
            }
        }
    }

    /**
     * Returns a preset of pen type 4, the type the rest of this code treats as the eraser, with
     * only the eraser width set; all other fields keep their defaults.
     */
    private PenSettingInfo createEraserSetting(int eraserWidth) {
        PenSettingInfo eraserSetting = new PenSettingInfo();
        eraserSetting.setPenType(4);
        eraserSetting.setEraserWidth(eraserWidth);
        return eraserSetting;
    }

    /**
     * Does nothing until both the mode context and its event bus exist; the current mode is
     * applied again before this view is registered with the bus.
     */
    private void attachEventBus() {
        if (this.modeContext != null && this.modeContext.mEventBusManager != null) {
            changeModeTo(this.modeContext.getMode());
            this.mIsEventBusAttached = true;
            this.modeContext.mEventBusManager.setCanvasView(this);
        }
    }

    private void syncPenSettings2() {
        // The preset index is the pen type slot; slot 4 is the eraser and gives only its width.
        PenPreset[] penPresets = this.renderer.getPenPresets();
        if (this.penSettingInfo == null && getContext() != null) {
            this.penSettingInfo = new PenSettingInfo(getContext());
        }
        if (this.penSettingInfo != null) {
            for (int i = 0; i < penPresets.length; i++) {
                if (penPresets[i] != null) {
                    if (i == 4) {
                        this.penSettingInfo.setEraserWidth(penPresets[i].getWidth());
                    } else {
                        this.penSettingInfo.setPenColor(i, penPresets[i].getColor());
                        this.penSettingInfo.setPenAlpha(i, penPresets[i].getAlpha());
                        this.penSettingInfo.setPenWidth(i, penPresets[i].getWidth());
                        // Only presets of type 7 also carry beautify style and effect parameters,
                        // which are copied one index at a time.
                        if (penPresets[i].getPenType() == 7) {
                            int[] arr = penPresets[i].getBeautifyStyleParams();
                            for (int j = 0; j < arr.length; j++) {
                                this.penSettingInfo.setBeautifyStyleParams(j, arr[j]);
                            }
                            this.penSettingInfo.setBeautifyId(penPresets[i].getBeautifyId());
                            this.penSettingInfo.setBeautifyEffectParams(penPresets[i].getFirstBeautifyEffectParam(), penPresets[i].getSecondBeautifyEffectParam());
                        }
                    }
                }
            }
            int penType = this.renderer.getPenType();
            // An active eraser overrides the renderer's pen type with 4.
            if (this.renderer.isEraserMode(true)) {
                penType = 4;
            }
            this.penSettingInfo.setPenType(penType);
            setPenSettingInfo(this.penSettingInfo);
            // Only the first sync seeds lastPenSetting; later syncs leave it to applyPenSetting.
            if (this.lastPenSetting == null) {
                this.lastPenSetting = new PenPreset();
                savePenPreset(this.penSettingInfo, this.lastPenSetting);
            }
        }
        // Eraser color and background visibility are passed straight from the renderer to the
        // setting panel.
        int eraserColor = this.renderer.getEraserColor(true);
        boolean isBackgroundShowing = this.renderer.isBackgroundShowing(true);
        this.settingView.setEraserColor(eraserColor);
        this.settingView.setBackgroundShowing(isBackgroundShowing);
    }

    // Shows the dropper preview popup filled with the current color of the given mode
    private void updateFloatingPopup(int type) {
        // The setting panel is closed so it does not cover the dropper preview.
        if (this.settingView != null) {
            this.settingView.closeView();
        }
        // The dropper view is attached lazily to the container stored by addDropperSettingView; if
        // it cannot be attached, nothing else happens.
        if (this.dropperView != null || attachDropperView(this.dropperContainer)) {
            if (this.modeContext.getMode() == 4) {
                // Visibility 0 is VISIBLE; finishing the text job first stops an open text box
                // from staying active under the dropper.
                if (this.textBoxView.getVisibility() == 0) {
                    this.modeContext.getTextMode().onFinishJob(this.modeContext);
                }
            } else if (this.modeContext.getMode() == 3) {
                // From mode 3 the view switches back to previousMode and takes that mode's color
                // source; when previousMode is 2 the dropper is turned off instead.
                if (this.previousMode == 2) {
                    this.dropperMode = false;
                    return;
                }
                changeModeTo(this.previousMode);
                this.dropperMode = true;
                type = this.previousMode;
            }
            if (this.colorPicked) {
                this.dropperView2.setBackgroundColor(this.dropperColor);
            } else {
                // Color source by type: 1 or 7 use the pen color, 4 the text color, 5 the filling
                // color; any other type returns without showing the popup.
                if (type == 1 || type == 7) {
                    if (this.penSettingInfo != null) {
                        this.dropperColor = this.penSettingInfo.getPenColor();
                    }
                } else if (type == 4) {
                    if (this.textSettingInfo != null) {
                        this.dropperColor = this.textSettingInfo.getTextColor();
                    }
                } else if (type != 5) {
                    return;
                } else {
                    if (this.fillingSettingInfo != null) {
                        this.dropperColor = this.fillingSettingInfo.getFillingColor();
                    }
                }
                // Forces full alpha, so a semi-transparent 0x80FF0000 is shown as 0xFFFF0000.
                this.dropperColor |= 0xff000000;
                // The first showing uses a bitmap background instead of a flat color; colorPicked
                // then makes later calls paint dropperColor.
                this.dropperView2.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeByteArray(ImageResources.DROPPER_BACKGROUND, 0, ImageResources.DROPPER_BACKGROUND.length)));
                this.colorPicked = true;
            }
            // Position is corrected before the popup is made visible, so it never appears past the
            // parent's right or bottom edge.
            clampPopupToParent();
            // 4 is INVISIBLE, the state the popup is left in after it is attached.
            if (this.dropperView.getVisibility() == 4) {
                this.dropperView.setVisibility(0);
            }
            this.dropperView.invalidate();
        }
    }

    /**
     * Works only when a setting panel exists; without a snapshot the panel is prepared but no
     * values change.
     */
    private void syncTextSettings() {
        TextSettingSnapshot snapshot = this.renderer.getTextSnapshot();
        if (this.settingView != null) {
            this.settingView.prepareTextSetting();
            if (snapshot != null) {
                if (this.textSettingInfo == null && getContext() != null) {
                    this.textSettingInfo = new TextSettingInfo(getContext());
                }
                if (this.textSettingInfo != null) {
                    this.textSettingInfo.setTextFont(snapshot.getFont());
                    String key = snapshot.getAlignment();
                    // The stored alignment is a string compared with the enum names; any unknown
                    // value falls back to ALIGN_NORMAL.
                    if (key.equals(Layout.Alignment.ALIGN_CENTER.toString())) {
                        this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
                    } else if (key.equals(Layout.Alignment.ALIGN_OPPOSITE.toString())) {
                        this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                    } else {
                        this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    }
                    this.textSettingInfo.setTextColor(snapshot.getColor());
                    this.textSettingInfo.setTextType(snapshot.getType());
                    this.textSettingInfo.setTextSize(snapshot.getSize());
                    setTextSettingInfo(this.textSettingInfo);
                }
                // The renderer's text setting state is passed to the panel after the values are
                // applied.
                this.settingView.setTextSettingState(this.renderer.getTextSettingState(true));
            }
        }
    }

    /**
     * A color of 0 is ignored; any other color gets full alpha, for example 0x00123456 becomes
     * 0xFF123456. The color is recorded even when the views do not exist yet.
     */
    private void applyPreviewColor(int color) {
        if (color != 0) {
            this.dropperColor = 0xff000000 | color;
            this.colorPicked = true;
            if (this.dropperView != null && this.dropperView2 != null) {
                this.dropperView2.setBackgroundColor(this.dropperColor);
                this.dropperView.invalidate();
            }
        }
    }

    private void syncFillingSettings() {
        FillingSettingSnapshot fillingSnapshot = this.renderer.getFillingSnapshot();
        // With no filling snapshot, the filling settings are left as they are.
        if (fillingSnapshot != null) {
            if (this.fillingSettingInfo == null && getContext() != null) {
                this.fillingSettingInfo = new FillingSettingInfo(getContext());
            }
            if (this.fillingSettingInfo != null) {
                this.fillingSettingInfo.setFillingColor(fillingSnapshot.getColor());
                setFillingSettingInfo(this.fillingSettingInfo);
            }
        }
    }

    /**
     * True for ROTATION_0 and ROTATION_180, which are portrait only on devices whose natural
     * orientation is portrait.
     */
    private boolean isPortraitRotation() {
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        return rotation == 0 || rotation == 2;
    }

    private void scheduleHoverScroll() {
        // Message 2 on mMessageHandler is the hover scroll tick, posted after mHoverScrollInterval
        // milliseconds (300 by default).
        this.mMessageHandler.sendEmptyMessageDelayed(2, this.mHoverScrollInterval);
    }

    private void cancelHoverScroll() {
        // Removes every pending message 2, so a queued scroll tick does not run after hovering
        // stops.
        this.mMessageHandler.removeMessages(2);
    }

    // Scrolls the canvas while the pen hovers near an edge, if the system hover settings allow it
    private void onHoverScrollTick() {
        // Both system settings must be non-zero, and a missing setting counts as 0; scrolling also
        // needs scrollEdgeOnHover, hoverScrolling and at least one edge bit.
        if (Settings.System.getInt(this.context.getContentResolver(), "pen_hovering", 0) != 0 && Settings.System.getInt(this.context.getContentResolver(), "pen_hovering_list_scroll", 0) != 0 && this.scrollEdgeOnHover && this.edgeScrollFlags != 0 && this.hoverScrolling) {
            float dx = 0.0f;
            float dy = 0.0f;
            if (this.hoverScrollListener != null && this.edgeScrollFlags != this.hoverScrollCount && this.edgeScrollFlags != 0) {
                this.hoverScrollListener.onHoverScrollChange(this.edgeScrollFlags);
            }
            // Bit 1 wins over bit 4 and bit 2 over bit 8. With a step of 10 and a zoom scale of 2,
            // each tick moves 20 on that axis.
            if ((this.edgeScrollFlags & 1) != 0) {
                dx = this.mHoverScrollStep * this.zoomController.getScale();
            } else if ((this.edgeScrollFlags & 4) != 0) {
                dx = -(this.mHoverScrollStep * this.zoomController.getScale());
            }
            if ((this.edgeScrollFlags & 2) != 0) {
                dy = this.mHoverScrollStep * this.zoomController.getScale();
            } else if ((this.edgeScrollFlags & 8) != 0) {
                dy = -(this.mHoverScrollStep * this.zoomController.getScale());
            }
            if (dx != 0.0f || dy != 0.0f) {
                this.zoomController.scrollBy(dx, dy);
                // The posted event carries mMatrix, which is the matrix last given to applyMatrix,
                // not one read back after scrolling.
                this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new OnMatrixChangedByScrollbar(this.mMatrix));
                // In mode 3 the selection is refreshed so its bounds follow the scrolled content.
                if (getMode() == 3 && this.modeContext.getSelectMode() != null) {
                    refreshSelection(this.modeContext.getSelectMode().getSelectionInfo());
                }
                invalidate();
            }
            // Stored after the scroll so the next tick can tell whether the edge flags changed.
            this.hoverScrollCount = this.edgeScrollFlags;
        }
    }

    /**
     * Moves the popup left or up only; margins are never increased. Example: parent 720 wide,
     * popup 200 wide, leftMargin 600 becomes 520.
     */
    private void clampPopupToParent() {
        if (this.dropperView != null && this.dropperView.getParent() != null) {
            if (this.dropperViewWidth == -1) {
                this.dropperViewWidth = this.dropperView.getMeasuredWidth();
            }
            if (this.dropperViewHeight == -1) {
                this.dropperViewHeight = this.dropperView.getMeasuredHeight();
            }
            // FrameLayout and RelativeLayout use different LayoutParams classes, so each is
            // handled separately; any other parent is left untouched.
            if (this.dropperView.getParent() instanceof FrameLayout) {
                FrameLayout parent = (FrameLayout) this.dropperView.getParent();
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();
                FrameLayout.LayoutParams lpt = (FrameLayout.LayoutParams) this.dropperView.getLayoutParams();
                if (lpt.leftMargin + this.dropperViewWidth > parentWidth) {
                    lpt.leftMargin = parentWidth - this.dropperViewWidth;
                }
                if (lpt.topMargin + this.dropperViewHeight > parentHeight) {
                    lpt.topMargin = parentHeight - this.dropperViewHeight;
                }
                this.dropperView.setLayoutParams(lpt);
            } else if (this.dropperView.getParent() instanceof RelativeLayout) {
                RelativeLayout parent2 = (RelativeLayout) this.dropperView.getParent();
                int parentWidth2 = parent2.getWidth();
                int parentHeight2 = parent2.getHeight();
                RelativeLayout.LayoutParams lpt2 = (RelativeLayout.LayoutParams) this.dropperView.getLayoutParams();
                if (lpt2.leftMargin + this.dropperViewWidth > parentWidth2) {
                    lpt2.leftMargin = parentWidth2 - this.dropperViewWidth;
                }
                if (lpt2.topMargin + this.dropperViewHeight > parentHeight2) {
                    lpt2.topMargin = parentHeight2 - this.dropperViewHeight;
                }
                this.dropperView.setLayoutParams(lpt2);
            }
        }
    }

    private void makeTextDeletePopup() {
        // Requires a RelativeLayout parent and builds the popup only once; later calls return as
        // soon as mTextDeletePopup exists.
        if (!(getParent() instanceof RelativeLayout)) {
            Logger2.logInfoMessage("makeTextDeletePopup, CanvasView must set on RelativeLayout");
        } else if (this.mTextDeletePopup == null) {
            if (this.resourceHelper == null) {
                this.resourceHelper = new DefaultDialog(this.context, this.fontPath);
            }
            RelativeLayout parent = (RelativeLayout) getParent();
            LinearLayout textDeletePopup = new LinearLayout(this.context);
            // -2 is WRAP_CONTENT; the layout is vertical (orientation 1) and centered horizontally
            // (gravity 1), with the delete button above the arrow.
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(-2, -2);
            textDeletePopup.setLayoutParams(lpp);
            textDeletePopup.setOrientation(1);
            textDeletePopup.setGravity(1);
            textDeletePopup.setPadding(0, 0, 0, 0);
            if (this.mDeleteButton == null) {
                this.mDeleteButton = new ImageButton(this.context);
                this.mDeleteButton.setFocusable(true);
                this.mDeleteButton.setContentDescription(this.deleteLabel);
                this.mDeleteButton.setBackgroundDrawable(this.resourceHelper.createStateDrawable("/ploating_popup_text_n.png", "/ploating_popup_text_p.png", "/ploating_popup_text_p.png"));
                StateListDrawable listDrawable = this.resourceHelper.createStateDrawable("/ploating_popup_icon_delete_n.png", "/ploating_popup_icon_delete_d.png", "/ploating_popup_icon_delete_d.png");
                // Image, size and padding are applied only when the icon drawable loads, but the
                // button is added either way.
                if (listDrawable != null) {
                    this.mDeleteButton.setImageDrawable(listDrawable);
                    this.mDeleteButton.setLayoutParams(lpp);
                    this.mDeleteButton.setPadding(0, 0, 0, 0);
                }
                textDeletePopup.addView(this.mDeleteButton);
                this.mDeleteButton.setOnClickListener(this.mClickListener);
            }
            if (this.arrowImage == null) {
                this.arrowImage = new ImageView(this.context);
                this.arrowImage.setFocusable(false);
                Drawable imgDrawable = this.resourceHelper.loadDrawable("/ploating_popup_picker_down.png");
                if (imgDrawable != null) {
                    this.arrowImage.setImageDrawable(imgDrawable);
                    this.arrowImage.setLayoutParams(lpp);
                    this.arrowImage.setPadding(0, 0, 0, 0);
                }
                textDeletePopup.addView(this.arrowImage);
            }
            Bitmap bDeletePopup = this.resourceHelper.loadBitmap("/ploating_popup_text_n.png");
            Bitmap bCanvasTip = this.resourceHelper.loadBitmap("/ploating_popup_picker_down.png");
            this.mTextDeletePopup = textDeletePopup;
            if (parent != null) {
                // Inserting at the setting panel's index draws the popup below that panel; if the
                // panel is not a child, the index is -1 and the popup is appended at the end.
                parent.addView(this.mTextDeletePopup, parent.indexOfChild(this.settingView), lpp);
            }
            this.mTextDeletePopup.setVisibility(4);
            // Margins come from the bitmap sizes: a 100x60 background with a 20-high arrow gives
            // mMarginLeft 100 and mMarginTop 80. They are set only when both bitmaps load.
            if (!(bDeletePopup == null || bCanvasTip == null)) {
                this.mMarginLeft = bDeletePopup.getWidth();
                this.mMarginTop = bDeletePopup.getHeight() + bCanvasTip.getHeight();
            }
        }
    }

    private void makeTextDeletePopupKids() {
        // Same rule as the plain delete popup: a RelativeLayout parent is required and the popup
        // is built only once.
        if (!(getParent() instanceof RelativeLayout)) {
            Logger2.logInfoMessage("makeTextDeletePopupKids, CanvasView must set on RelativeLayout");
        } else if (this.kidsPopupView == null) {
            if (this.resourceHelper == null) {
                this.resourceHelper = new DefaultDialog(this.context, this.fontPath);
            }
            RelativeLayout parent = (RelativeLayout) getParent();
            LinearLayout textDeletePopup = new LinearLayout(this.context);
            // Fixed popup size of 56 by 54 and a 28 by 28 cancel button, all converted with
            // toPixels.
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(this.resourceHelper.toPixels(56.0f), this.resourceHelper.toPixels(54.0f));
            textDeletePopup.setLayoutParams(lpp);
            textDeletePopup.setGravity(1);
            textDeletePopup.setPadding(0, 0, 0, 0);
            textDeletePopup.setBackgroundDrawable(this.resourceHelper.loadDrawable("/kids_color_it_popup_bg1.png"));
            LinearLayout.LayoutParams lpp2 = new LinearLayout.LayoutParams(this.resourceHelper.toPixels(28.0f), this.resourceHelper.toPixels(28.0f));
            lpp2.topMargin = this.resourceHelper.toPixels(6.0f);
            lpp2.bottomMargin = this.resourceHelper.toPixels(21.0f);
            if (this.mCancelButton == null) {
                this.mCancelButton = new ImageButton(this.context);
                this.mCancelButton.setFocusable(true);
                this.mCancelButton.setContentDescription(this.deleteLabel);
                this.mCancelButton.setBackgroundDrawable(this.resourceHelper.createStateDrawableWithSelected("/kids_color_it_popup_delete.png", "/kids_color_it_popup_delete_press.png", "/kids_color_it_popup_delete_focus.png", "/kids_color_it_popup_delete_select.png"));
                this.mCancelButton.setLayoutParams(lpp2);
                this.mCancelButton.setPadding(0, 0, 0, 0);
                this.mCancelButton.setOnClickListener(this.mClickListener);
            }
            textDeletePopup.addView(this.mCancelButton);
            this.kidsPopupView = textDeletePopup;
            if (parent != null) {
                // Added below the setting panel, in the same way as the plain delete popup.
                parent.addView(this.kidsPopupView, parent.indexOfChild(this.settingView), lpp);
            }
            this.kidsPopupView.setVisibility(4);
            // After addView the parent holds its own LayoutParams carrying the pixel width and
            // height, which are cached here for later positioning.
            RelativeLayout.LayoutParams lpParent = (RelativeLayout.LayoutParams) this.kidsPopupView.getLayoutParams();
            this.kidsPopupWidth = lpParent.width;
            this.kidsPopupHeight = lpParent.height;
        }
    }

    /**
     * Hands the current object list to setReObjectInfos, then clears the mode context if there is
     * one.
     */
    public void NewClearView() {
        setReObjectInfos(this.mObjectInfos);
        if (this.modeContext != null) {
            this.modeContext.clear();
        }
    }

    ModeContext getModeContext() {
        return this.modeContext;
    }

    /**
     * Only records the pen scale; nothing is redrawn here.
     */
    void setScale(float scale) {
        this.mPenScale = scale;
    }

    void applyModeChange(int penType) {
        applyPenTypeToSettings(penType);
    }

    // Direction: 1 = left, 2 = top, 3 = right, 4 = bottom
    void setHoverScrollSpeed(int direction, float speed) {
        // Speeds are recorded only while hovering; right and bottom speeds are stored negated so
        // they move the other way.
        if (this.hovering) {
            if (direction == 1) {
                this.leftEdgeShowing = true;
                this.leftEdgeSpeed = speed;
            } else if (direction == 2) {
                this.mScrollTopActive = true;
                this.mSavedScaleY = speed;
            } else if (direction == 3) {
                this.mScrollRightActive = true;
                this.mSavedTranslateX = -speed;
            } else if (direction == 4) {
                this.bottomEdgeShowing = true;
                this.bottomEdgeSpeed = -speed;
            }
        }
    }

    void setCanvasSize2(int width, int height) {
        // Sets the measured size directly; it lasts only until the next measure pass replaces it.
        setMeasuredDimension(width, height);
    }

    void applyMatrix(Matrix matrix) {
        // Order matters: the mode context gets the matrix before listeners hear of it; mMatrix is
        // stored last and is reused by hover scrolling.
        this.modeContext.setMatrix(matrix);
        this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new OnMatrixChanged(matrix));
        invalidate();
        this.mMatrix = matrix;
    }

    void applyTextAlignment(Layout.Alignment alignment) {
        if (this.modeContext != null) {
            // Creates the text box on first use so the alignment has somewhere to go.
            if (this.textBoxView == null) {
                createTextBox2();
            }
            if (this.modeContext.mSetting != null && this.textSettingInfo != null) {
                // The alignment pushed comes from textSettingInfo, not from the argument.
                this.modeContext.mSetting.setTextAlignment(this.textSettingInfo.getTextAlignment());
                if (this.colorSyncPending) {
                    setTextAlignment(this.textSettingInfo.getTextAlignment());
                    this.colorSyncPending = false;
                }
            }
        }
    }

    void applyFillingSetting(FillingSettingInfo filling) {
        // Copies only the filling color, and nothing at all if no filling setting exists yet.
        if (this.fillingSettingInfo != null) {
            this.fillingSettingInfo.setFillingColor(filling.getFillingColor());
        }
    }

    void applyPenSetting(PenSettingInfo penSetting) {
        if (this.backgroundInfo == null) {
            this.backgroundInfo = new PenPreset();
        }
        if (this.lastPenSetting == null) {
            this.lastPenSetting = new PenPreset();
        }
        PenSettingList penSettingList = null;
        if (this.settingView != null) {
            penSettingList = this.settingView.getPenSettingList();
        }
        // lastPenSetting is overwritten only when a setting list exists, no preset in it matches,
        // and the pen is not the eraser.
        if (!(penSettingList == null || penSettingList.selectMatching(penSetting, false) || penSetting.getPenType() == 4)) {
            savePenPreset(penSetting, this.lastPenSetting);
        }
        int type = penSetting.getPenType();
        // Eraser settings never overwrite backgroundInfo, so leaving eraser mode can restore the
        // last real pen type.
        if (type != 4) {
            savePenPreset(penSetting, this.backgroundInfo);
        }
        copyPenSettings(this.penSettingInfo, penSetting);
        // For non-eraser types, lastPenType records penSettingInfo's type as it stands after the
        // copy, then the incoming type is set.
        if (type != 4) {
            this.lastPenType = this.penSettingInfo.getPenType();
            this.penSettingInfo.setPenType(type);
        }
    }

    void applyTextFont(String fontname) {
        if (this.modeContext != null) {
            if (this.textBoxView == null) {
                createTextBox2();
            }
            if (this.modeContext.mSetting != null && this.textSettingInfo != null) {
                this.modeContext.mSetting.setTextFont(this.textSettingInfo.getTextFont());
                if (this.colorSyncPending) {
                    applyFontFamily(this.textSettingInfo.getTextFont());
                    this.colorSyncPending = false;
                }
            }
        }
    }

    void setEraserMode2(boolean eraser) {
        if (this.modeContext != null && this.modeContext.mSetting != null) {
            // Entering eraser mode first saves the current pen through applyPenSetting, then sets
            // type 4 and uses the eraser width as stroke width; repeating the call changes
            // nothing.
            if (eraser) {
                if (this.penSettingInfo != null) {
                    if (this.penSettingInfo.getPenType() != 4) {
                        applyPenSetting(this.penSettingInfo);
                    }
                    if (this.penSettingInfo.getPenType() != 4) {
                        this.penSettingInfo.setPenType(4);
                        this.modeContext.mSetting.setStrokeWidth(this.penSettingInfo.getEraserWidth());
                    }
                }
            } else if (this.penSettingInfo != null && this.penSettingInfo.getPenType() == 4 && this.backgroundInfo != null) {
                this.penSettingInfo.setPenType(this.backgroundInfo.getPenType());
                this.penSettingInfo.setPenWidth(this.penSettingInfo.getPenWidth());
                this.modeContext.mSetting.setStrokeWidth(this.penSettingInfo.getPenWidth());
            }
        }
    }

    protected boolean addDropperSettingView(ViewGroup parent) {
        // Only records the container; the dropper view itself is attached later by
        // updateFloatingPopup, and the call returns false for any parent that is not a
        // RelativeLayout.
        if (!(parent instanceof RelativeLayout)) {
            Logger2.logInfoMessage("addDropperSettingView, DropperView of the parents should be the RelativeLayout.");
            return false;
        }
        this.dropperContainer = parent;
        return true;
    }
}
