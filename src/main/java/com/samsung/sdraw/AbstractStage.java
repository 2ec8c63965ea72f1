/*
 * Base of the stage: the sprite list, the bitmap layers with their zoom and panning, and the undo
 * and redo command lists. The most recent command sits at the head of each list; the undo list
 * keeps at most the setting's history limit, dropping the oldest. Undo and redo run a command,
 * move it to the other list and redraw every layer. Stage supplies the operations that change
 * sprites and record commands.
 */
package com.samsung.sdraw;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

abstract class AbstractStage {
    protected AbstractModeContext mModeContext;
    protected Vector<Layer> layers = new Vector<Layer>();
    protected LinkedList<AbstractSprite> sprites = new LinkedList<AbstractSprite>();
    protected LinkedList<SpriteCommand> undoCommands = new LinkedList<SpriteCommand>();
    protected LinkedList<SpriteCommand> redoCommands = new LinkedList<SpriteCommand>();
    protected Bitmap cachedBitmap;
    /** The drawing under all sprites; renderFixedSprites puts it on layer 0. */
    protected Bitmap canvasBitmap;
    /** Background theme: an edge at the top, a tile repeated down the page, an edge at the bottom. */
    Drawable topEdgeDrawable;
    Drawable repeatDrawable;
    Drawable bottomEdgeDrawable;

    AbstractStage(AbstractModeContext modeContext) {
        this.mModeContext = modeContext;
    }

    public abstract void addSprite(AbstractSprite sprite, boolean recordHistory);

    public abstract void addSprites(List<AbstractSprite> sprites, boolean recordHistory);

    abstract void removeSprite(AbstractSprite sprite);

    public abstract void cleanUpObjectLayer();

    public abstract void cleanUpOutOfHistorySprites();

    public abstract void deleteSprite(AbstractSprite sprite, boolean recordHistory);

    public abstract void deleteSprites(LinkedList<AbstractSprite> sprites, boolean recordHistory, boolean eventOn);

    protected abstract void resetLayers();

    public abstract int getBackgroundId();

    public abstract int getColor(float x, float y);

    public abstract int getTemporaryId();

    public abstract void initializeLayers(int layerCount, int[] widths, int[] heights);

    protected abstract boolean ensureTemporaryLayer();

    protected abstract boolean removeTemporaryLayer();

    protected abstract boolean ensureBackgroundLayer();

    protected abstract boolean removeBackgroundLayer();

    public abstract SpriteCommand modifyImageSprite(BitmapSprite sprite, ImageInfo info, boolean changeRef);

    public abstract SpriteCommand modifySprite(AbstractSprite sprite, ObjectInfo info);

    public abstract void modifySprites(List<AbstractSprite> sprites, List<ObjectInfo> infoes);

    public abstract SpriteCommand modifyTextSprite(TextSprite sprite, PointF pos, int width, int height,
            Layout.Alignment alignment, Editable editable, boolean changeRef);

    public abstract void moveSprite(List<AbstractSprite> list, PointF endPos, PointF beginPos, boolean eventOn);

    abstract boolean isWithinSpriteLimit();

    public abstract void relocateFrontAndBackSprites();

    public abstract void renderAllSprites(AbstractSprite selected);

    public abstract void renderAllSprites(AbstractSprite sprite, RectF rect);

    public abstract void renderAllSprites(List<AbstractSprite> selected, List<AbstractSprite> backGroundSprites,
            List<AbstractSprite> frontGroundSprites);

    public abstract void resizeSprite(List<SpriteShapeBase> shapes, boolean eventOn);

    public abstract void rotateSprite(List<AbstractSprite> list, float curR, float beginR, boolean eventOn);

    public abstract AbstractSprite selectedSprite();

    private Layer layer(int index) {
        return index >= 0 && index < layers.size() ? layers.get(index) : null;
    }

    Vector<Layer> getLayers() {
        return layers;
    }

    Canvas getLayerCanvas(int index) {
        Layer layer = layer(index);
        return layer != null ? layer.canvas : null;
    }

    Bitmap getLayerBitmap(int index) {
        Layer layer = layer(index);
        return layer != null ? layer.bitmap : null;
    }

    void clearLayer(int index) {
        Layer layer = layer(index);
        if (layer != null) {
            layer.clearBitmap();
        }
    }

    void clearLayer(int index, RectF rect) {
        Layer layer = layer(index);
        if (layer != null) {
            layer.clearRect(rect);
        }
    }

    /** Clears the drawing layers; the background layer keeps the theme renderBackground painted. */
    void clearLayers() {
        for (Layer layer : layers) {
            if (layer != null && layer.bitmap != null && layer != layer(getBackgroundId())) {
                layer.clearBitmap();
            }
        }
    }

    void releaseLayers() {
        for (Layer layer : layers) {
            if (layer != null) {
                layer.recycle();
            }
        }
        layers.clear();
    }

    void resizeLayer(int index, int width, int height) {
        Layer layer = layer(index);
        if (layer != null) {
            layer.resize(width, height);
        }
    }

    void resizeLayers(int[] indices, int[] widths, int[] heights) {
        for (int i = 0; i < indices.length; i++) {
            resizeLayer(indices[i], widths[i], heights[i]);
        }
    }

    /** Draws the scene: the background layer, layer 2 (compatible mode), layer 0, then layer 1. */
    void drawLayers(Canvas canvas) {
        int compatible = mModeContext.mSetting.isCompatibleMode() ? 2 : -1;
        for (int index : new int[] { getBackgroundId(), compatible, 0, 1 }) {
            Bitmap bitmap = getLayerBitmap(index);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }
    }

    /** Puts the canvas bitmap, the drawing under the sprites, on layer 0. */
    void renderFixedSprites() {
        Canvas canvas = getLayerCanvas(0);
        if (canvas != null && canvasBitmap != null && !canvasBitmap.isRecycled()) {
            canvas.drawBitmap(canvasBitmap, 0, 0, null);
        }
    }

    void renderSprite(int index, AbstractSprite sprite) {
        renderSprite(index, sprite, null);
    }

    /** Draws the sprite into the layer where it meets rect; a null rect means the whole layer. */
    void renderSprite(int index, AbstractSprite sprite, RectF rect) {
        Layer layer = layer(index);
        if (layer == null || layer.bitmap == null || sprite == null) {
            return;
        }
        if (rect == null) {
            rect = new RectF(0, 0, layer.bitmap.getWidth(), layer.bitmap.getHeight());
        }
        layer.renderSprite(sprite, new RectF(rect));
    }

    void renderSprites(int index, List<AbstractSprite> list) {
        renderSprites(index, list, null);
    }

    void renderSprites(int index, List<AbstractSprite> list, AbstractSprite except) {
        for (AbstractSprite sprite : new ArrayList<AbstractSprite>(list)) {
            if (sprite != except) {
                renderSprite(index, sprite);
            }
        }
    }

    LinkedList<AbstractSprite> getHittedSprites(RectF rect, int type) {
        LinkedList<AbstractSprite> hits = new LinkedList<AbstractSprite>();
        for (AbstractSprite sprite : sprites) {
            if (sprite.isVisible() && sprite.isHitted(rect, type)) {
                hits.add(sprite);
            }
        }
        return hits;
    }

    /** The topmost visible sprite of one of the classes that covers the scene point, or null. */
    AbstractSprite getHittedSprite(Class<?>[] types, PointF point) {
        for (int i = sprites.size() - 1; i >= 0; i--) {
            AbstractSprite sprite = sprites.get(i);
            if (sprite.isVisible() && isOfType(sprite, types) && sprite.isHitted(point)) {
                return sprite;
            }
        }
        return null;
    }

    void handleOutOfMemory() {
        if (mModeContext != null && mModeContext.mEventBusManager != null) {
            mModeContext.mEventBusManager.post(mModeContext.mEventBusManager.new OutOfMemoryEvent());
        }
    }

    boolean isUndoable() {
        return !undoCommands.isEmpty();
    }

    boolean isRedoable() {
        return !redoCommands.isEmpty();
    }

    boolean isHistoryEnabled() {
        return mModeContext == null || mModeContext.mSetting == null
                || mModeContext.mSetting.mHistoricalOperationSupport;
    }

    boolean getCurrentLayer() {
        return isHistoryEnabled();
    }

    /**
     * Records a new command: the redo branch is dropped (with the sprites only it created), and
     * the oldest command goes once the history limit is passed (with the sprites it had deleted).
     */
    void pushCommand(SpriteCommand command) {
        cleanUpOutOfHistorySprites();
        redoCommands.clear();
        undoCommands.push(command);
        int limit = mModeContext != null && mModeContext.mSetting != null ? mModeContext.mSetting.getHistoryLimit() : 0;
        while (limit > 0 && undoCommands.size() > limit) {
            SpriteCommand dropped = undoCommands.removeLast();
            // Sprites that a dropped delete only hid can no longer come back.
            if (dropped instanceof DeleteSpritesCommand) {
                for (AbstractSprite sprite : ((DeleteSpritesCommand) dropped).sprites) {
                    removeSprite(sprite);
                    sprite.dispose();
                }
            }
        }
        postHistoryChange();
    }

    /** In compatible mode, history starts afresh from the current state before a new command. */
    void prepareCompatibleHistory() {
        cleanUpOutOfHistorySprites();
        redoCommands.clear();
    }

    void clearHistory() {
        cleanUpOutOfHistorySprites();
        undoCommands.clear();
        redoCommands.clear();
        postHistoryChange();
    }

    private void postHistoryChange() {
        if (mModeContext != null && mModeContext.mEventBusManager != null) {
            mModeContext.mEventBusManager.post(mModeContext.mEventBusManager.new HistoryChangeEvent(isUndoable(), isRedoable()));
        }
    }

    public void undo() {
        if (!undoCommands.isEmpty()) {
            SpriteCommand command = undoCommands.pop();
            command.undo();
            redoCommands.push(command);
            afterHistoryStep();
        }
    }

    public void redo() {
        if (!redoCommands.isEmpty()) {
            SpriteCommand command = redoCommands.pop();
            command.redo();
            undoCommands.push(command);
            afterHistoryStep();
        }
    }

    private void afterHistoryStep() {
        renderAllSprites((AbstractSprite) null);
        if (mModeContext != null) {
            mModeContext.invalidate();
        }
        postHistoryChange();
    }

    ArrayList<AbstractSprite> getSelectedSprites() {
        ArrayList<AbstractSprite> selected = new ArrayList<AbstractSprite>();
        for (AbstractSprite sprite : sprites) {
            if (sprite.isSelected()) {
                selected.add(sprite);
            }
        }
        return selected;
    }

    LinkedList<AbstractSprite> getSprites() {
        return sprites;
    }

    private static boolean isOfType(AbstractSprite sprite, Class<?>... types) {
        for (Class<?> type : types) {
            if (type.isInstance(sprite)) {
                return true;
            }
        }
        return false;
    }

    LinkedList<AbstractSprite> getSpritesOfType(Class<?>... types) {
        LinkedList<AbstractSprite> list = new LinkedList<AbstractSprite>();
        for (AbstractSprite sprite : sprites) {
            if (isOfType(sprite, types)) {
                list.add(sprite);
            }
        }
        return list;
    }

    LinkedList<AbstractSprite> getSpritesByClass(Class<?>... types) {
        return getSpritesOfType(types);
    }

    AbstractSprite findSpriteById(int id) {
        for (AbstractSprite sprite : sprites) {
            if (sprite.mObjectID == id) {
                return sprite;
            }
        }
        return null;
    }

    PointF mapToScene(PointF point) {
        float[] xy = { point.x, point.y };
        if (!layers.isEmpty()) {
            layers.get(0).inverseMatrix.mapPoints(xy);
        }
        return new PointF(xy[0], xy[1]);
    }

    void renderLayer(int index, List<AbstractSprite> list) {
        renderSprites(index, list);
    }

    void renderLayer(int index, List<AbstractSprite> list, AbstractSprite except) {
        renderSprites(index, list, except);
    }

    /** Removes every sprite: hidden and recorded as one undoable delete, or dropped for good. */
    void clearStage(boolean recordHistory) {
        deleteSprites(new LinkedList<AbstractSprite>(sprites), recordHistory, false);
        if (!recordHistory) {
            clearHistory();
        }
        clearLayers();
    }

    /** Records clearing all visible sprites as one undoable step and hides them. */
    void recordClearAll() {
        LinkedList<AbstractSprite> visible = new LinkedList<AbstractSprite>();
        for (AbstractSprite sprite : sprites) {
            if (sprite.isVisible()) {
                visible.add(sprite);
            }
        }
        deleteSprites(visible, true, true);
    }

    void setBackgroundImages(Bitmap top, Bitmap repeat, Bitmap bottom) {
        Resources resources = mModeContext.mContext != null ? mModeContext.mContext.getResources() : null;
        topEdgeDrawable = top == null ? null : new BitmapDrawable(resources, top);
        repeatDrawable = repeat == null ? null : new BitmapDrawable(resources, repeat);
        bottomEdgeDrawable = bottom == null ? null : new BitmapDrawable(resources, bottom);
    }

    /**
     * Paints the background theme into the background layer: each drawable is scaled to the layer
     * width, the top edge at the top, tiles below it and the bottom edge at the bottom.
     */
    void renderBackground() {
        if (!ensureBackgroundLayer()) {
            return;
        }
        clearLayer(getBackgroundId());
        Canvas canvas = getLayerCanvas(getBackgroundId());
        Bitmap bitmap = getLayerBitmap(getBackgroundId());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int top = 0;
        if (topEdgeDrawable != null) {
            top = scaledHeight(topEdgeDrawable, width);
            topEdgeDrawable.setBounds(0, 0, width, top);
            topEdgeDrawable.draw(canvas);
        }
        int tile = repeatDrawable == null ? 0 : scaledHeight(repeatDrawable, width);
        for (int y = top; tile > 0 && y <= height; y += tile) {
            repeatDrawable.setBounds(0, y, width, y + tile);
            repeatDrawable.draw(canvas);
        }
        if (bottomEdgeDrawable != null) {
            bottomEdgeDrawable.setBounds(0, height - scaledHeight(bottomEdgeDrawable, width), width, height);
            bottomEdgeDrawable.draw(canvas);
        }
    }

    private static int scaledHeight(Drawable drawable, int width) {
        return Math.round((float) width / Math.max(1, drawable.getIntrinsicWidth()) * drawable.getIntrinsicHeight());
    }

    /** The visible sprites that the scene area touches. */
    LinkedList<AbstractSprite> getSpritesFromArea(RectF area) {
        return getHittedSprites(area, 1);
    }

    /** A square of the given half size around a screen point. */
    RectF createHitTestArea(float x, float y, int size) {
        return new RectF(x - size, y - size, x + size, y + size);
    }

    /** The topmost visible sprite that the scene area touches, or null. */
    AbstractSprite getHittedSprite(RectF area) {
        LinkedList<AbstractSprite> hits = getHittedSprites(area, 1);
        return hits.isEmpty() ? null : hits.getLast();
    }

    /** The topmost visible sprite at the scene point, or null; the caller selects it. */
    AbstractSprite selectHittedSprite(PointF point) {
        return getHittedSprite(new Class<?>[] { AbstractSprite.class }, point);
    }

    /** The pixels of the scene area inside the canvas. */
    Rect calculateSpriteBounds(AbstractModeContext context, RectF area) {
        Rect bounds = new Rect();
        area.roundOut(bounds);
        if (!bounds.intersect(context.mSetting.getReadOnlyCanvasRect())) {
            bounds.setEmpty();
        }
        return bounds;
    }

    /** Adds the sprite of each object (by id) to the list; false when one of them is missing. */
    boolean findSprites(List<ObjectInfo> infos, List<AbstractSprite> found) {
        boolean all = true;
        for (ObjectInfo info : infos) {
            AbstractSprite sprite = findSpriteById(info.getID());
            if (sprite == null) {
                all = false;
            } else {
                found.add(sprite);
            }
        }
        return all;
    }

    boolean collectSprites(List<ObjectInfo> infos, List<AbstractSprite> found) {
        return findSprites(infos, found);
    }

    RectF mapToScene(RectF rect) {
        RectF mapped = new RectF(rect);
        if (!layers.isEmpty()) {
            layers.get(0).inverseMatrix.mapRect(mapped);
        }
        return mapped;
    }

    PointF mapFromScene(PointF point) {
        float[] xy = { point.x, point.y };
        if (!layers.isEmpty()) {
            layers.get(0).matrix.mapPoints(xy);
        }
        return new PointF(xy[0], xy[1]);
    }

    Rect mapFromScene(Rect rect) {
        Rect mapped = new Rect();
        mapFromScene(new RectF(rect)).round(mapped);
        return mapped;
    }

    RectF mapFromScene(RectF rect) {
        RectF mapped = new RectF(rect);
        if (!layers.isEmpty()) {
            layers.get(0).matrix.mapRect(mapped);
        }
        return mapped;
    }

    PointF getPanning(int index) {
        Layer layer = layer(index);
        return layer != null ? new PointF(layer.translation) : new PointF();
    }

    void setPanning(int index, PointF panning) {
        Layer layer = layer(index);
        if (layer != null) {
            layer.setTranslation(panning);
        }
    }

    float getZoom(int index) {
        Layer layer = layer(index);
        return layer != null ? layer.scale : 1.0f;
    }

    void setZoom(int index, float zoom) {
        Layer layer = layer(index);
        if (layer != null) {
            layer.setScale(zoom);
        }
    }

    void setMatrix(Matrix matrix) {
        for (Layer layer : layers) {
            layer.setMatrix(matrix);
        }
    }

    void selectSprite(AbstractSprite sprite) {
        for (AbstractSprite other : sprites) {
            if (other != sprite && other.isSelected()) {
                other.deselect();
            }
        }
        sprite.select();
    }

    void selectSprites(List<AbstractSprite> list, boolean keepOthers) {
        for (AbstractSprite other : sprites) {
            if (!keepOthers && !list.contains(other) && other.isSelected()) {
                other.deselect();
            }
        }
        for (AbstractSprite sprite : list) {
            sprite.select();
        }
    }

    /** Moves the sprite to the index in the drawing order, clamped to the list. */
    void setSpriteIndex(AbstractSprite sprite, int index) {
        if (sprites.remove(sprite)) {
            sprites.add(Math.max(0, Math.min(index, sprites.size())), sprite);
        }
    }

    /** Redraws after the drawing order of the sprites changed. */
    void updateOrder(List<AbstractSprite> changed, boolean reverse) {
        relocateFrontAndBackSprites();
    }

    /**
     * Changes the z-order of the sprites: front and back move them one place up or down, top and
     * bottom to the end of the drawing order. The change is recorded as a SpriteOrderCommand.
     */
    private void reorder(List<AbstractSprite> list, int step, boolean recordHistory) {
        if (list.isEmpty()) {
            return;
        }
        List<AbstractSprite> moved = new ArrayList<AbstractSprite>(list);
        boolean up = step > 0;
        if (up) {
            java.util.Collections.reverse(moved);
        }
        SpriteOrderCommand command = new SpriteOrderCommand(moved, this);
        int bound = up ? sprites.size() - 1 : 0;
        for (int i = 0; i < moved.size(); i++) {
            AbstractSprite sprite = moved.get(i);
            int from = sprites.indexOf(sprite);
            int to = step == Integer.MAX_VALUE ? sprites.size() - 1 - i
                    : step == Integer.MIN_VALUE ? i : from + step;
            to = up ? Math.min(to, bound) : Math.max(to, bound);
            to = Math.max(0, Math.min(to, sprites.size() - 1));
            setSpriteIndex(sprite, to);
            bound = up ? to - 1 : to + 1;
            command.updateEntryPosition(i, from, to);
        }
        if (recordHistory && isHistoryEnabled()) {
            pushCommand(command);
        }
        updateOrder(moved, up);
    }

    void bringSpritesToFront(List<AbstractSprite> list, boolean recordHistory) {
        reorder(list, 1, recordHistory);
    }

    void bringSpritesToBack(List<AbstractSprite> list, boolean recordHistory) {
        reorder(list, -1, recordHistory);
    }

    void bringSpritesToTop(List<AbstractSprite> list, boolean recordHistory) {
        reorder(list, Integer.MAX_VALUE, recordHistory);
    }

    void bringSpritesToBottom(List<AbstractSprite> list, boolean recordHistory) {
        reorder(list, Integer.MIN_VALUE, recordHistory);
    }

    /** Replaces the sprites with one group at the place of the lowest of them. */
    GroupSprite groupSprites(List<AbstractSprite> list, boolean select) {
        int index = sprites.size();
        for (AbstractSprite sprite : list) {
            index = Math.min(index, sprites.indexOf(sprite));
        }
        GroupSprite group = mModeContext.mFactory.createGroup(new ArrayList<AbstractSprite>(list), this);
        sprites.add(Math.max(0, Math.min(index, sprites.size())), group);
        group.setVisible(true);
        if (select) {
            selectSprite(group);
        }
        return group;
    }

    /** Puts the group's children back in its place; recorded as an UngroupCommand. */
    List<AbstractSprite> ungroup(GroupSprite group, boolean recordHistory, boolean createMetaInfo) {
        UngroupCommand command = new UngroupCommand(group, this);
        command.setIndex(sprites.indexOf(group));
        command.redo();
        if (recordHistory && isHistoryEnabled()) {
            pushCommand(command);
        }
        List<AbstractSprite> children = new ArrayList<AbstractSprite>();
        for (int i = 0; i < group.getCount(); i++) {
            children.add(group.getChild(i));
        }
        return children;
    }

    void ungroupSprites(List<AbstractSprite> list, boolean recordHistory) {
        for (AbstractSprite sprite : list) {
            if (sprite instanceof GroupSprite) {
                ungroup((GroupSprite) sprite, recordHistory, false);
            }
        }
    }
}
