/*
 * Draws a block of styled editable text as a sprite that can be stretched onto any four-corner
 * shape. Each draw lays the text out again at the current width, renders it into a temporary
 * bitmap and maps that bitmap onto the corner quad with drawBitmapMesh. setLayoutBounds must run
 * first, because it creates the paints, the corners and the Data holder that every other method
 * reads. Colour, size, style and font are read back from the spans at the start of the text and
 * packed into a TextInfo.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

class TextSprite extends AbstractSprite {

    public static class Data {
        public Editable mText;
        public DynamicLayout mLayout;
    }

    private Data data;
    public RectF bounds3;
    public PointF position;
    private Context context;
    private TextPaint textPaint;
    private Paint paint;

    private void createLayout(Editable text, int width, int height, Layout.Alignment align) {
        // A width of -1, or any other negative value, means fit the text: the width becomes that
        // of the widest unwrapped line under textPaint.
        if (width == -1) {
            width = (int) DynamicLayout.getDesiredWidth(text, textPaint);
        }
        if (width < 0)
            width = (int) DynamicLayout.getDesiredWidth(text, textPaint);

        data = new Data();
        data.mText = text;
        data.mLayout = new DynamicLayout(text, textPaint, width, align, 1f, 0.0f, false);
        bounds3 = new RectF(0, 0, width, height);
        computeBounds();
    }

    private void initPaints() {
        // Text paint
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.measureText("H");
        // Bitmap paint
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
    }

    public TextSprite(Context context) {
        this.context = context;
        position = new PointF();
    }

    TextInfo toTextInfo(boolean compressRatio) {
        TextInfo info = new TextInfo(getTextColor(), getTextSize(), getText().toString(), getCornerBounds(), getTextStyle(), getAlignment(), getFontFamily());
        info.setID(mObjectID);
        return info;
    }

    public void resizeHorizontal(float from, float to) {
        if (from != to) {
            // Moves the right-hand corners so the top and bottom edges become exactly to long:
            // corners[1].x ends at corners[0].x + to, so a left edge at 10 with to 50 gives 60.
            // The from value only decides whether anything changes at all.
            corners[1].x += to - (corners[1].x - corners[0].x);
            corners[3].x += to - (corners[3].x - corners[2].x);
            meshPoints = toMeshArray(corners);
        }
    }

    public void resizeVertical(float from, float to) {
        if (from != to) {
            corners[2].y += to - (corners[2].y - corners[0].y);
            corners[3].y += to - (corners[3].y - corners[1].y);
            meshPoints = toMeshArray(corners);
        }
    }

    @Override
    synchronized public void draw(Canvas canvas, RectF bounds) {
        int w = (int) getWidth();
        int h = (int) getHeight();
        // The layout is rebuilt at the current width on every draw, so a horizontal resize rewraps
        // the text.
        data.mLayout = new DynamicLayout(data.mText, textPaint, (int) getWidth(), getAlignment(), 1.0f, 0.0f, false);
        Canvas c = new Canvas();
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // The bitmap is at least 1×1 because createBitmap rejects zero sizes. With a 1×1 mesh, the
        // four corners are the only vertices, so the whole bitmap is stretched onto the quad.
        Bitmap bmp = Bitmap.createBitmap(w > 0 ? w : 1, h > 0 ? h : 1, conf);
        c.setBitmap(bmp);
        data.mLayout.draw(c);
        meshPoints = toMeshArray(corners);
        canvas.drawBitmapMesh(bmp, 1, 1, meshPoints, 0, null, 0, paint);
        BitmapIo.recycleBitmap(bmp);
    }

	@Override
    public synchronized Bitmap createOffscreen(Rect bound, Bitmap bitmap, boolean saveEraserRegion) throws OutOfMemoryError {
		if (bitmap == null) {
			bitmap = Bitmap
					.createBitmap(bound.width() > 0 ? bound.width() : 1,
							bound.height() > 0 ? bound.height() : 1,
							Bitmap.Config.ARGB_8888);
		}
		Canvas c = new Canvas(bitmap);
		c.save();
		// Shifts the drawing so the bound's top-left lands at the bitmap's origin.
		c.translate(-bound.left, -bound.top);
		RectF realBound = new RectF(bound);

		// The eraser path draws the plain layout without the corner mesh, so resizing and corner
		// placement are not applied to it.
		if(saveEraserRegion == true){
			data.mLayout.draw(c);
		}
		else{
			draw(c, realBound);
		}
		c.restore();

		return bitmap;
	}

    @Override
    public void dispose() {
        data.mLayout = null;
        if (data.mText != null) {
            data.mText.clear();
            data.mText = null;
        }
    }

    public void setLayoutBounds(Editable text, float x, float y, int w, int h, Layout.Alignment align) {
        position = new PointF(x, y);
        RectF rect = new RectF(x, y, x + w, y + h);
        corners = cornersFromRect(rect);
        meshPoints = toMeshArray(corners);
        // The paints must exist before createLayout, because the layout and any -1 width
        // measurement both use textPaint.
        initPaints();
        createLayout(text, w, h, align);
    }

    public void setLayoutAtPoint(Editable text, PointF point, int w, int h, Layout.Alignment align) {
        // Relies on textPaint from an earlier setLayoutBounds. The point argument is not read, so
        // position and corners stay as they were.
        if (w == -1) {
            w = (int) DynamicLayout.getDesiredWidth(text, textPaint);
        }
        createLayout(text, w, h, align);
    }

    @Override
    public ObjectInfo getObjectInfo(boolean compressRatio) {
        return toTextInfo(compressRatio);
    }

    public int getTextColor() {
        Spannable span = data.mText;
        // Only spans from the start of the text up to the first colour change are read, so the
        // first run's colour stands for the whole text; with no span, the default colour is
        // returned.
        ForegroundColorSpan[] colorSpan = span.getSpans(0, span.nextSpanTransition(0, span.length(), ForegroundColorSpan.class), ForegroundColorSpan.class);
        return colorSpan.length > 0 ? colorSpan[0].getForegroundColor() : Setting.defaultTextColor;
    }

    public Layout getLayout() {
        return data.mLayout;
    }

    public int getTextSize() {
        Spannable span = data.mText;
        AbsoluteSizeSpan[] sizeSpan = span.getSpans(0, span.nextSpanTransition(0, span.length(), AbsoluteSizeSpan.class), AbsoluteSizeSpan.class);
        // Span sizes are stored at four times the reported size: a span of 40 gives 40 / 4 = 10,
        // and having no span also gives 10.
        return sizeSpan.length > 0 ? sizeSpan[0].getSize() / 4 : 10;
    }

    public int getTextStyle() {
        Spannable span = data.mText;
        StyleSpan[] styleSpan = span.getSpans(0, span.nextSpanTransition(0, span.length(), StyleSpan.class), StyleSpan.class);
        int style = 0;
        // Builds Typeface style flags, where BOLD is 1 and ITALIC is 2, and underline adds 4, so
        // bold underlined text gives 5. Only spans whose style is exactly BOLD or exactly ITALIC
        // add anything.
        for (int index = 0; index < styleSpan.length; index++) {
            if (styleSpan[index].getStyle() == Typeface.BOLD)
                style |= Typeface.BOLD;
            if (styleSpan[index].getStyle() == Typeface.ITALIC)
                style |= Typeface.ITALIC;
        }

        UnderlineSpan[] underlineSpan = span.getSpans(0, span.nextSpanTransition(0, span.length(), UnderlineSpan.class), UnderlineSpan.class);
        if (underlineSpan.length > 0) {
            style |= 4;
        }
        return style;
    }

    public Layout.Alignment getAlignment() {
        return data.mLayout.getAlignment();
    }

    public String getFontFamily() {
        Spannable span = data.mText;
        FontSpan[] fontSpan = span.getSpans(0, span.nextSpanTransition(0, span.length(), FontSpan.class), FontSpan.class);
        return fontSpan.length > 0 ? fontSpan[0].getFamily() : Setting.defaultFontFamily;
    }

    public Editable getText() {
        return data.mText;
    }
}
