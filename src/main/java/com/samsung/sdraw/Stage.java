/*
 * Holds the drawing's sprites and its stack of bitmap layers, and keeps the undo and redo command
 * lists in step with every add, delete, move, resize, rotate and modify. Layer 0 takes the
 * ordinary sprites and layer 1 the selected sprite. In compatible mode, layer 2 takes image and
 * text sprites. Optional background and temporary layers are appended on demand and tracked by
 * index. Each mutating call first applies the change to the sprite, then records a command only
 * when historical operation support is on, and posts object events through the mode context's
 * event bus. Every full redraw pauses the render thread and motion sensor and resumes them when
 * done.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

class Stage extends AbstractStage {
    /**
     * Index of the background layer in layers, or -1 while none is allocated;
     * ensureBackgroundLayer and removeBackgroundLayer keep it valid.
     */
    protected int backgroundId = -1;
    /**
     * Index of the temporary layer in layers, or -1 while none is allocated; the render methods
     * draw into it only when it is above 0.
     */
    protected int temporaryId = -1;

    public Stage(AbstractModeContext modeContext) {
        super(modeContext);

        // Create Layers
        this.initializeLayers(3, new int[] {
                modeContext.mSetting.getScreenWidth(),
                modeContext.mSetting.getScreenWidth(), 1
        }, new int[] {
                modeContext.mSetting.getScreenHeight(),
                modeContext.mSetting.getScreenHeight(), 1
        });

        BitmapIo.recycleBitmap(this.cachedBitmap);
    }

    /**
     * Scans from the end, so the result is the index of the last selected sprite; with no
     * selection it falls back to size-1, and an empty list gives -1. Example: [a, b(selected), c]
     * gives 1, while [a, b, c] with nothing selected gives 2.
     */
    private int findLastSelectedIndex(LinkedList<AbstractSprite> sprites) {
        int lastSelIdx = sprites.size()-1;
        for(int i=sprites.size()-1; i>=0; i--) {
            if(sprites.get(i).isSelected()) {
                lastSelIdx = i;
                break;
            }
        }
        return lastSelIdx;
    }

    /**
     * modifySprite and its siblings may already have pushed the command onto the undo list on
     * their own; taking it off there before adding it to the batch keeps a single undo entry for
     * the whole batch.
     */
    private void recordCommand(LinkedList<SpriteCommand> commands, BatchCommand batchCommand, SpriteCommand command) {
        if (commands.contains(command)) {
            commands.remove(command);
        }
        batchCommand.addCommand(command);
    }

    /**
     * Redraws only the area inside rect: layer 0 and the temporary layer are wiped there first, so
     * the stale pixels go before anything is drawn again.
     */
    private void renderClipped(AbstractSprite sprite, RectF rect) {
        clearLayer(0, rect);
        if(this.getTemporaryId() > 0) {
            clearLayer(this.getTemporaryId(), rect);
        }

        Canvas cv = getLayerCanvas(0);
        if (cv != null) {
            // save/restore bracket the clip so that later drawing on layer 0 is not confined to
            // rect.
            cv.save();
            cv.clipRect(rect);
            renderFixedSprites();
            // Only sprites hit by rect are redrawn; sprites outside the clip would be cut away
            // anyway.
            LinkedList<AbstractSprite> index = getHittedSprites(rect, 0);
            if(sprite == null) {
                //draw all
                renderSprites(0, index);
            } else {
                //draw selected render buffer
                if(this.getTemporaryId() > 0) {
                    // The given sprite goes to the temporary layer and is skipped on layer 0, so
                    // it can be shown apart from the rest.
                    renderSprite(this.getTemporaryId(), sprite);
                }
                //draw all except for selected
                renderSprites(0, index, sprite);
            }
            cv.restore();
        }
    }

    /**
     * Splits sprites around the last selected one. Up to that index, selected sprites go to
     * selectedSprites and the rest to backSprites. Everything after it goes to frontSprites, and
     * erasers there are also added to backSprites. Example: [s0, s1(selected), e2(eraser), s3]
     * gives selected [s1], back [s0, e2] and front [e2, s3]. With nothing selected, everything
     * lands in back and front stays empty.
     */
    private void partitionSprites(LinkedList<AbstractSprite> sprites, ArrayList<AbstractSprite> selectedSprites, ArrayList<AbstractSprite> backSprites, ArrayList<AbstractSprite> frontSprites) {
        int lastSelIdx = findLastSelectedIndex(sprites);
        for(int i=0; i<=lastSelIdx; i++) {
            AbstractSprite sprite = sprites.get(i);
            if(sprite.isSelected()) {
                selectedSprites.add(sprite);
            } else {
                backSprites.add(sprite);
            }
        }
        for(int i=lastSelIdx + 1; i < sprites.size(); i++) {
            AbstractSprite sprite = sprites.get(i);
            if(sprite instanceof StrokeSprite) {
                StrokeSprite strokeSprite = (StrokeSprite) sprite;
                // An eraser stroke above the selection is put in both lists, so it is drawn with
                // the back sprites as well as the front ones.
                if(strokeSprite.getType() == StrokeSprite.Type.Eraser) {
                    backSprites.add(sprite);
                }
            }
            frontSprites.add(sprite);
        }
    }

    /**
     * Returns true for any non-text sprite. For a text sprite it first changes the sprite: the
     * height is fitted to its text layout and the width is raised to at least four times the text
     * size. It then reports whether any of the four corners now differs from the handles captured
     * at the start of the resize.
     */
    private boolean isTextSpriteChanged(SpriteShapeBase state) {
        if(state.sprite instanceof TextSprite) {
            PointF[] startShape = state.handles;
            float origHeight = state.sprite.getHeight();
            float resizeHeight = ((TextSprite) state.sprite).getLayout().getHeight();
            ((TextSprite) state.sprite).resizeVertical(origHeight, resizeHeight);
            float origWidth = state.sprite.getWidth();
            // Minimum width rule; example: text size 20 gives a floor of 80, so a 60-wide box is
            // widened to 80, while a 120-wide box is left as it is.
            float resizeWidth = ((TextSprite)state.sprite).getTextSize() * 4;
            if (origWidth < resizeWidth) {
                ((TextSprite)state.sprite).resizeHorizontal(origWidth,resizeWidth);
            }

            PointF[] endShape = state.sprite.copyCorners();
            for (int i = 0; i < 4; i++) {
                if (!endShape[i].equals(startShape[i].x, startShape[i].y)) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }


    /**
     * Looks for the create command that owns the sprite, searching the undo list first and then
     * the redo list; returns null if neither holds one.
     */
    private SpriteCreateCommand findCreateCommand(AbstractSprite sprite) {
        Iterator<SpriteCommand> undoIt = this.undoCommands.iterator();
        SpriteCommand cur;
        while (undoIt.hasNext()) {
            cur = undoIt.next();
            if (cur instanceof SpriteCreateCommand) {
                if (cur.contains(sprite)) {
                    return (SpriteCreateCommand) cur;
                }
            }
        }

        Iterator<SpriteCommand> redoIt = this.redoCommands.iterator();
        while (redoIt.hasNext()) {
            cur = redoIt.next();
            if (cur instanceof SpriteCreateCommand) {
                if (cur.contains(sprite)) {
                    return (SpriteCreateCommand) cur;
                }
            }
        }

        return null;
    }

    /**
     * Unions the sprites' bounds, each rounded to whole pixels; an empty list gives an empty Rect
     * at 0,0,0,0. Example: bounds 0.4,0,10.6,5 round to 0,0,11,5 before the union.
     */
    public static Rect getSpritesBounds(LinkedList<AbstractSprite> sprites) {
        Rect rect = new Rect(), ret = new Rect();
        int count = sprites.size(); for(int i=0; i<count; i++) {
            sprites.get(i).getBounds().round(rect);
            ret.union(rect);
        }
        return ret;
    }

    /**
     * Appends a new layer and returns its index, or -1 when the bitmap cannot be allocated;
     * callers treat a negative result as failure.
     */
    protected int addLayer(int width, int height) {
        Layer layer;
        try {
            layer = new Layer(width, height);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return -1;
        }

        layers.add(layer);
        return layers.indexOf(layer);
    }

    @Override
    public void addSprite(AbstractSprite sprite, boolean recordHistory) {
        LinkedList<SpriteCommand> tempCommands = new LinkedList<SpriteCommand>();
        for (SpriteCommand cmd : redoCommands) {
            if (cmd instanceof SpriteCreateCommand) {
                tempCommands.add(cmd);
            }
        }
        // The sprite joins the list before any history check, so it is present whether or not a
        // command is recorded.
        sprites.add(sprite);
        if (mModeContext!=null) {
            // When the settings turn historical operations off, the caller's request to record
            // history is overridden.
            if((mModeContext.mSetting!=null) && (mModeContext.mSetting.mHistoricalOperationSupport == false)) {
                recordHistory = false;
            }
        }

        if(recordHistory) {
            if (mModeContext!=null) {
                if ((mModeContext.mSetting!=null) && (mModeContext.mSetting.isCompatibleMode())) {
                    // In compatible mode, the history is prepared before the create command is
                    // pushed.
                    prepareCompatibleHistory();
                }
            }
            SpriteCreateCommand cmd = new SpriteCreateCommand(sprite, this);

            pushCommand(cmd);
        }

        sprite.setVisible(true);
        if (!(sprite instanceof StrokeSprite) && !(sprite instanceof BeautifySprite)) {
            if (mModeContext!=null) {
                // Strokes and beautified sprites do not trigger the history-change event here;
                // every other sprite type does.
                mModeContext.mEventBusManager.post(mModeContext.mEventBusManager.new HistoryChangeEvent(isUndoable(), isRedoable()));
            }
        }

        // get ObjectInfo
        if (recordHistory) {
            ObjectInfo info = null;
            try {
                // The full object info is tried first; if that runs out of memory,
                // handleOutOfMemory runs and the lighter form (false) is used.
                info = sprite.getObjectInfo(true);
            } catch (OutOfMemoryError e) {
                handleOutOfMemory();
                info = sprite.getObjectInfo(false);
            }
            if (sprite instanceof TextSprite) {
                // The -1 check is made before onObjectInserted runs, so the ID read afterwards is
                // stored only for text that had no ID when it came in.
                boolean newInsert = info.getID() == -1;
                if (mModeContext!=null) {
                    if ((mModeContext.mSetting != null) && (mModeContext.mSetting.isObjectEventEnabled())) {
                        if (mModeContext.mEventBusManager != null) {
                            mModeContext.mEventBusManager.onObjectInserted(info, false, false, false);
                        }
                    }
                }
                if (newInsert) {
                    sprite.mObjectID = info.getID();
                }
            } else if (!(sprite instanceof StrokeSprite) && !(sprite instanceof BeautifySprite)) {
                if (mModeContext!=null) {
                    if ((mModeContext.mSetting != null) && (mModeContext.mSetting.isObjectEventEnabled())) {
                        if (mModeContext.mEventBusManager != null) {
                            mModeContext.mEventBusManager.onObjectInserted(info, false, false, false);
                        }
                    }
                }
                sprite.mObjectID = info.getID();
            }
        }
    }

    @Override
    public void addSprites(List<AbstractSprite> sprites, boolean recordHistory/*ignore it*/) {
        SpriteCreateCommandList createCommands = new SpriteCreateCommandList(this);
        for (AbstractSprite item : sprites) {
            SpriteCreateCommand createCommand = findCreateCommand(item);
            deleteSpriteHistory(item, true);
            deleteSpriteHistory(item, false);

            createCommands.addCommand(createCommand);
            try {
                // Insert events are posted without checking for a null mode context or event bus,
                // unlike addSprite.
                mModeContext.mEventBusManager.onObjectInserted(item.getObjectInfo(true), false, false, false);
            } catch (OutOfMemoryError e) {
                handleOutOfMemory();
            }
        }

        this.undoCommands.push(createCommands);
        // Clearing redo after the push keeps undo and redo from both holding a step for the same
        // sprite.
        this.redoCommands.clear();
        Iterator<SpriteCommand> it = this.undoCommands.iterator();
        while (it.hasNext()) {
            SPenLog.logInfo("%s", it.next());
        }
        SPenLog.logInfo("%d %d", this.undoCommands.size(), this.redoCommands.size());
    }

    @Override
    void removeSprite(AbstractSprite sprite) {
        sprites.remove(sprite);
        deleteSpriteHistory(sprite, true);
        deleteSpriteHistory(sprite, false);
    }

    @Override
    public void cleanUpObjectLayer() {
        if ( this.layers == null ) {
            return;
        }

        // clear object rendering buffer
        if (mModeContext.mSetting.isCompatibleMode()) {
            this.layers.get(2).clearBitmap();
        } else {
            this.layers.get(0).clearBitmap();
        }

        // The loop walks backwards because deleteSprite removes entries from the same list, which
        // would make a forward index skip the next sprite.
        for (int index = sprites.size() - 1; index >= 0 ; index--) {
            AbstractSprite sprite = sprites.get(index);
            if (sprite instanceof TextSprite || sprite instanceof BitmapSprite) {
                this.deleteSprite(sprite);
            }
        }
        if (mModeContext.mSetting.isCompatibleMode()) {
            renderSprites(2, sprites);
        } else {
            renderSprites(0, sprites);
        }

        if (undoCommands != null) {
            // From the undo list, this removes create commands for text or image sprites and
            // delete commands holding any such sprite. Every other command type is dropped as
            // well, so only create commands for other sprites and delete commands without text or
            // images are kept.
            for (int index = undoCommands.size() - 1; index >= 0; index--) {
                SpriteCommand cmd = undoCommands.get(index);
                if (cmd instanceof SpriteCreateCommand) {
                    if (((SpriteCreateCommand)cmd).sprite instanceof TextSprite
                            || ((SpriteCreateCommand)cmd).sprite instanceof BitmapSprite) {
                        undoCommands.remove(cmd);
                    }
                } else if (cmd instanceof DeleteSpritesCommand) {
                    for (AbstractSprite item : ((DeleteSpritesCommand)cmd).sprites) {
                        if (item instanceof TextSprite || item instanceof BitmapSprite) {
                            undoCommands.remove(cmd);
                        }
                    }
                } else {
                    undoCommands.remove(cmd);
                }
            }
        }
        if (redoCommands != null) {
            // Same pruning as for the undo list, applied to redo; walking backwards keeps the
            // unvisited indices stable while items are removed.
            for (int index = redoCommands.size() - 1; index >= 0; index--) {
                SpriteCommand cmd = redoCommands.get(index);
                if (cmd instanceof SpriteCreateCommand) {
                    if (((SpriteCreateCommand)cmd).sprite instanceof TextSprite
                            || ((SpriteCreateCommand)cmd).sprite instanceof BitmapSprite) {
                        redoCommands.remove(cmd);
                    }
                } else if (cmd instanceof DeleteSpritesCommand) {
                    for (AbstractSprite item : ((DeleteSpritesCommand)cmd).sprites) {
                        if (item instanceof TextSprite || item instanceof BitmapSprite) {
                            redoCommands.remove(cmd);
                        }
                    }
                } else {
                    redoCommands.remove(cmd);
                }
            }
        }
    }

    @Override
    public void cleanUpOutOfHistorySprites() {
        for (SpriteCommand cmd : redoCommands) {
            if (cmd instanceof SpriteCreateCommand) {
                deleteSprite(((SpriteCreateCommand) cmd).sprite);
            }
        }
    }

    /**
     * Deletes at once, with no history: the delete event is posted with its last flag true, then
     * the sprite is removed and disposed.
     */
    public void deleteSprite(AbstractSprite sprite) {
        if (mModeContext!=null && mModeContext.mEventBusManager!=null) {
            mModeContext.mEventBusManager.post(mModeContext.mEventBusManager.new OnObjectDeleted(sprite.getObjectInfo(false),
                    false, false, false, true));
        }
        this.sprites.remove(sprite);
        sprite.dispose();
    }

    @Override
    public void deleteSprite(AbstractSprite sprite, boolean recordHistory) {
        LinkedList<AbstractSprite> spriteList = new LinkedList<AbstractSprite>();
        spriteList.add(sprite);
        this.deleteSprites(spriteList, recordHistory, true);
    }

    /**
     * Removes from the chosen list every command that contains the sprite; a null or empty list is
     * left alone. Walking backwards keeps lower indices valid after each removal.
     */
    public void deleteSpriteHistory(AbstractSprite sprite, boolean isUndo) {
        LinkedList<SpriteCommand> cmds = null;
        if (isUndo) {
            cmds = this.undoCommands;
        } else {
            cmds = this.redoCommands;
        }

        if (null != cmds && cmds.size() > 0) {
            for (int index = cmds.size() - 1; index >= 0; index--) {
                SpriteCommand cmd = cmds.get(index);
                if (cmd.contains(sprite)) {
                    cmds.remove(cmd);
                }
            }
        }
    }

    @Override
    public void deleteSprites(LinkedList<AbstractSprite> sprites, boolean recordHistory, boolean eventOn) {
        if ((mModeContext!=null) && (mModeContext.mSetting!=null) && (mModeContext.mSetting.mHistoricalOperationSupport == false)) {
            recordHistory = false;
        }

        if(recordHistory) {
            if ((mModeContext!=null) && (mModeContext.mSetting!=null) && (mModeContext.mSetting.isCompatibleMode())) {
                prepareCompatibleHistory();
            }
            // The delete command is pushed before any sprite is touched, so it sees the sprites in
            // their current state.
            pushCommand(new DeleteSpritesCommand(sprites, this, eventOn));
        }

        SelectMode selectMode = null;
        if (mModeContext!=null)
            selectMode = ((ModeContext)mModeContext).getSelectMode();

        for (AbstractSprite sprite : sprites) {
            if (mModeContext!=null && mModeContext.mEventBusManager!=null) {
                mModeContext.mEventBusManager.post(mModeContext.mEventBusManager.new OnObjectDeleted(sprite.getObjectInfo(false),
                        false, false, false, false));
            }
            // Selected sprites are deselected first, so the select mode holds no sprite that is
            // about to be hidden or disposed.
            if (mModeContext!=null && selectMode!=null && sprite.isSelected()) {
                selectMode.deselect(mModeContext, sprite);
            }
            // With history, the sprite is only hidden, so undo can show it again. Without history,
            // its commands are purged and it is removed and disposed for good.
            if(recordHistory) {
                sprite.setVisible(false);
            } else {
                deleteSpriteHistory(sprite, true);
                deleteSpriteHistory(sprite, false);
                
                this.sprites.remove(sprite);
                sprite.dispose();
            }
        }
    }

    @Override
    protected void resetLayers() {
        // Existing layers are released before the list is replaced, so their bitmaps are freed
        // rather than simply dropped.
        if (this.layers != null) {
            this.releaseLayers();
        }
        this.layers = new Vector<Layer>();
    }

    @Override
    public int getBackgroundId() {
        return this.backgroundId;
    }

    @Override
    public int getColor(float x, float y) {
        if(mModeContext == null) return 0;
        if(mModeContext.mStage == null) return 0;
        PointF inputpoint = new PointF(x, y);

        Bitmap output = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(output);

        Bitmap bitmap = this.getLayerBitmap(0);
        if (bitmap != null) {
            if (inputpoint.y >= bitmap.getHeight() || inputpoint.y < 0
                    || inputpoint.x >= bitmap.getWidth() || inputpoint.x < 0) {
                BitmapIo.recycleBitmap(output);
                return 0;
            } else {
                int color = bitmap.getPixel((int)inputpoint.x, (int)inputpoint.y);
                Paint paint = new Paint();
                paint.setColor(color);

                c.drawPoint(0, 0, paint);
            }
        }
        int resultColor = output.getPixel(0, 0);
        // The temporary 1x1 bitmap is recycled only after its pixel has been read.
        BitmapIo.recycleBitmap(output);
        return resultColor;
    }

    @Override
    public int getTemporaryId() {
        return this.temporaryId;
    }

    @Override
    public void initializeLayers(int layerCount, int[] par_w, int[] par_h) {
        // Resets to an empty list and then creates layerCount layers; par_w and par_h need at
        // least layerCount entries each, or the loop fails on a bad index.
        this.resetLayers();

        for (int index = 0; index < layerCount; ++index) {
            layers.add(new Layer(par_w[index], par_h[index]));
        }
    }

    public boolean isEmpty() {
        return this.sprites.isEmpty();
    }

    @Override
    protected boolean ensureTemporaryLayer() {
       // A new canvas-sized layer is added only when the stored index is unset, out of range or
       // points at a null slot; false means that allocation failed.
       if (temporaryId < 0 || layers.size() <= temporaryId || this.layers.get(temporaryId) == null) {
           this.temporaryId = addLayer(mModeContext.mSetting.getCanvasWidth(), mModeContext.mSetting.getCanvasHeight());
           if(this.temporaryId < 0) return false;
       }
       return true;
    }

    @Override
    protected boolean removeTemporaryLayer() {
        // Removing from the Vector shifts later layers down by one, so a background index above
        // the removed slot is moved down to the removed index before the temporary index is reset
        // to -1.
        if (temporaryId >= 0 && layers.size() > temporaryId) {
            Layer layer = this.layers.get(this.temporaryId);
            // A null slot is reported as success with nothing removed, and the index is left as it
            // is.
            if(layer == null) return true;
            layer.recycle();
            this.layers.remove(layer);

            if(this.backgroundId > this.temporaryId) {
                this.backgroundId = this.temporaryId;
            }
            this.temporaryId = -1;
            return true;
        }
        return false;
    }

    @Override
    protected boolean ensureBackgroundLayer() {
        // Same rule as ensureTemporaryLayer, applied to the background index.
        if (backgroundId < 0 || layers.size() <= backgroundId || this.layers.get(backgroundId) == null) {
            this.backgroundId = this.addLayer(mModeContext.mSetting.getCanvasWidth(), mModeContext.mSetting.getCanvasHeight());
            if(this.backgroundId < 0) return false;
        }
        return true;
    }

    @Override
    protected boolean removeBackgroundLayer() {
        if (backgroundId >= 0 && layers.size() > backgroundId) {
            Layer layer = this.layers.get(this.backgroundId);
            if(layer == null) return true;
            layer.recycle();
            this.layers.remove(layer);
            // Mirrors removeTemporaryLayer: the temporary index is moved down when it lay above
            // the removed background layer.
            if(this.temporaryId > this.backgroundId) {
                this.temporaryId = this.backgroundId;
            }
            this.backgroundId = -1;
            return true;
        }
        return false;
    }

    @Override
    public SpriteCommand modifyImageSprite(BitmapSprite sprite, ImageInfo info, boolean changeRef) {
        if (changeRef) {
            Canvas cv = new Canvas();
            Bitmap bm = Bitmap.createBitmap(info.getImg().getWidth(), info.getImg().getHeight(), Bitmap.Config.ARGB_8888);
            cv.setBitmap(bm);
            cv.drawBitmap(info.getImg(), 0, 0, new Paint());
            sprite.replaceBitmap(bm);
        }
        // The corner bounds and angle are read before resizeTo and rotateTo change them, because
        // the transform command needs the starting state for undo.
        RectF rect = sprite.getCornerBounds();
        int angle = sprite.angle;
        sprite.resizeTo(info.getRect());
        
        //rotateTo absolute angle
        RectF rectf = info.getRect();
        
        int rectfangle = (int)info.getAngle();
        int originalAngle = angle;
        
        // Only style 2 sprites are rotated, to the absolute angle: the angle is zeroed and then
        // rotateTo is applied. For any other style the recorded target angle is forced to 0.
        if (sprite.getStyle() == ImageInfo.NORMAL_STYLE) {
        	sprite.setAngle(0);
        	sprite.rotateTo(rectfangle);
        } else {
        	rectfangle = 0;
        }
        
        SpriteTransformCommand cmd = new SpriteTransformCommand(sprite, this, rect, rectf, rectfangle, originalAngle);
        boolean doredo = false;
        if (mModeContext!=null && mModeContext.mSetting !=null) {
            if (mModeContext.mSetting.mHistoricalOperationSupport) {
                doredo = true;
            }
        }
        if(doredo) {
            if (mModeContext.mSetting.isCompatibleMode()) {
                prepareCompatibleHistory();
            }
        	// The command goes straight onto the undo list rather than through pushCommand; the
        	// command is returned even when history is off and nothing was pushed.
        	this.undoCommands.push(cmd);
        }
        if (mModeContext!=null) {
            if ((mModeContext.mEventBusManager!=null)) {
                try {
                    mModeContext.mEventBusManager.post(mModeContext.mEventBusManager.new OnObjectChanged(sprite.getObjectInfo(changeRef), false, false));
                } catch (OutOfMemoryError e) {
                    handleOutOfMemory();
                }
            }
        }
        // Out-of-history sprites are disposed before redo is cleared; in the other order the
        // sprites that only redo knew about could no longer be found.
        this.cleanUpOutOfHistorySprites();
        this.redoCommands.clear();
        return cmd;
    }

    @Override
    public SpriteCommand modifySprite(AbstractSprite sprite, ObjectInfo info) {
        SpriteCommand ret = null;
        if (!(sprite instanceof CachedSprite || sprite instanceof GroupSprite)) {
            return ret;
        }
        
        RectF rectf = null;
        int angle = 0;
        if (info instanceof StrokeInfo) {
            rectf = new RectF(((StrokeInfo)info).rectf);
            angle = ((StrokeInfo)info).getAngle();
        } else if ( info instanceof FillColorInfo ) {
            rectf = new RectF(((FillColorInfo)info).fillingBound);
            angle = ((FillColorInfo)info).getAngle();
		} else if ( info instanceof GroupInfo ) {
		    rectf = new RectF(((GroupInfo)info).getRect());
		    angle = ((GroupInfo)info).getAngle();
		} else {
			return ret;
		}

        RectF orig = sprite.getCornerBounds();
        int originalAngle = sprite.angle;
        // A cached sprite is resized and then given the absolute angle. A group is first rotated
        // back to 0, resized in that unrotated frame, then rotated by the target angle.
        if (sprite instanceof CachedSprite) {
            sprite.resizeTo(rectf);
            sprite.setAngle(0);
            sprite.rotateTo(angle);
        } else if ( sprite instanceof GroupSprite) {
            sprite.rotateBy(-sprite.angle);
            sprite.resizeTo(rectf);
            sprite.rotateBy(angle);
        }
         
        boolean doredo = false;
        if (mModeContext!=null && mModeContext.mSetting !=null) {
            if (mModeContext.mSetting.mHistoricalOperationSupport) {
                doredo = true;
            }
        }
        if(doredo) {
            if (mModeContext.mSetting.isCompatibleMode()) {
                prepareCompatibleHistory();
            }
            StrokeBasedSpriteModifyCommand cmd = new StrokeBasedSpriteModifyCommand(sprite, this, orig, rectf, angle, originalAngle);
            this.undoCommands.push(cmd);
            ret = cmd;
        }
        if (mModeContext!=null) {
            if ((mModeContext.mEventBusManager!=null)) {
                mModeContext.mEventBusManager.post(mModeContext.mEventBusManager.new OnObjectChanged(sprite.getObjectInfo(false), false, false));
            }
        }
        this.cleanUpOutOfHistorySprites();
        this.redoCommands.clear();
        return ret;
    }

    @Override
    public void modifySprites(List<AbstractSprite> sprites, List<ObjectInfo> infoes) {
        BatchCommand batchCmd = new BatchCommand(this);
        for (int index = 0; index < sprites.size(); index++) {
            AbstractSprite sprite = sprites.get(index);
            if (sprite instanceof CachedSprite) {
                SpriteCommand cmd = modifySprite(sprite, infoes.get(index));
                this.recordCommand(undoCommands, batchCmd, cmd);
            } else if (sprite instanceof TextSprite) {
                TextInfo textInfo = (TextInfo) infoes.get(index);
                SpriteCommand cmd = modifyTextSprite((TextSprite) sprite, new PointF(
                        textInfo.rectf.left, textInfo.rectf.top), (int) textInfo.rectf
                        .width(), (int) textInfo.rectf.height(), textInfo.alignment,
                        textInfo.getEditable(), true);
                this.recordCommand(undoCommands, batchCmd, cmd);
            } else if (sprite instanceof BitmapSprite) {
                ImageInfo imageInfo = (ImageInfo) infoes.get(index);
                SpriteCommand cmd = modifyImageSprite((BitmapSprite) sprite, imageInfo, imageInfo.isSelected());
                this.recordCommand(undoCommands, batchCmd, cmd);
            }
        }
        // The batch is pushed even when no command ended up in it.
        this.undoCommands.push(batchCmd);
        this.redoCommands.clear();
    }

    @Override
    public SpriteCommand modifyTextSprite(TextSprite sprite, PointF pos, int width, int height,
           Layout.Alignment alignment, Editable editable, boolean changeRef) {
        // The old text is copied before setLayoutAtPoint changes it, so the edit command keeps the
        // text from before the change.
        Editable startText = Editable.Factory.getInstance().newEditable(sprite.getText());
        // The new text is copied as well, so later edits to the caller's Editable do not change
        // the recorded end state.
        Editable endText = Editable.Factory.getInstance().newEditable(editable);
        int startWidth = (int)sprite.getWidth();
        int startHeight = sprite.getLayout().getHeight();
        PointF startPos = sprite.getCorner(0);
        Layout.Alignment startAlignment = sprite.getLayout().getAlignment();

        sprite.setLayoutAtPoint(editable, pos, width, height, alignment);
        sprite.moveTo(pos.x, pos.y);

        // reset the rotation of the text sprite
        sprite.rotateBy(-sprite.angle);

        // The box grows to the layout's height when the requested height equals the old one or is
        // too small for the text. Example: old height 100, requested 100 and layout 140 give a
        // final height of 140. A request of 160 with a layout of 140 keeps 160.
        if (height == startHeight || height < sprite.getLayout().getHeight()) {
            sprite.resizeVertical(sprite.getHeight(), sprite.getLayout().getHeight());
            height = (int)sprite.getHeight();
        }

        SpriteCommand ret = null;
        // A command and event are produced only when the position or the text changed, or when
        // changeRef is set. A change of width or alignment alone, with changeRef false, records
        // nothing, although the layout has still been applied.
        if (pos.x != startPos.x || pos.y != startPos.y || !startText.toString().equals(editable.toString()) || changeRef) {
            boolean doredo = false;
            if (mModeContext!=null && mModeContext.mSetting!=null) {
                if (mModeContext.mSetting.mHistoricalOperationSupport) {
                    doredo = true;
                }
            }
            if(doredo) {
                if (mModeContext.mSetting.isCompatibleMode()) {
                    prepareCompatibleHistory();
                }
                TextModifyCommand cmd = new TextModifyCommand(sprite, this, startText, endText, startPos, pos, startWidth, width, startHeight, height, startAlignment, alignment);
                this.undoCommands.push(cmd);
                ret = cmd;
            }
            if (mModeContext!=null) {
                if ((mModeContext!=null) && (mModeContext.mEventBusManager!=null)) {
                    mModeContext.mEventBusManager.post(mModeContext.mEventBusManager.new OnObjectChanged(sprite.getObjectInfo(true), false, false));
                }
            }
        }

        // Cleanup and the redo clear run even when nothing was recorded, so any edit discards the
        // redo history.
        this.cleanUpOutOfHistorySprites();
        this.redoCommands.clear();
        return ret;
    }

    @Override
    public void moveSprite(List<AbstractSprite> list, PointF endPos, PointF beginPos, boolean eventOn) {
        boolean doredo = eventOn;
        if (mModeContext!=null && mModeContext.mSetting !=null) {
            if (!mModeContext.mSetting.mHistoricalOperationSupport) {
                doredo = false;
            }
        }
        if(doredo) {
            MoveSpritesCommand cmd = new MoveSpritesCommand(list, this);
            for(int i=0; i<list.size(); i++){
                cmd.setOffset(i, endPos.x-beginPos.x, endPos.y-beginPos.y);
                if (mModeContext!=null && mModeContext.mEventBusManager!=null) {
                    mModeContext.mEventBusManager.post(mModeContext.mEventBusManager.new OnObjectChanged(list.get(i).getObjectInfo(false), false, false));
                }
            }
            if ((mModeContext!=null) && (mModeContext.mSetting!=null) && (mModeContext.mSetting.isCompatibleMode())) {
                prepareCompatibleHistory();
            }
            pushCommand(cmd);
        }
    }

    @Override
    boolean isWithinSpriteLimit() {
        return mModeContext.mSetting.isCompatibleMode() || mModeContext.mSetting.getMaxSpriteCount() >= this.sprites.size();
    }

    @Override
    public void redo() {
        if (this.redoCommands.size() == 0) {
            super.redo();
        } else {
            // The head of the redo list is captured before super.redo() runs and is then notified;
            // with an empty list, super.redo() runs with no notification.
            SpriteCommand cmd = this.redoCommands.getFirst();
            super.redo();
            cmd.notifyRedoEvent();
        }
    }

    @Override
    public void relocateFrontAndBackSprites() {
        ArrayList<AbstractSprite> selectedSprites = new ArrayList<AbstractSprite>();

        if(mModeContext.mSetting.isCompatibleMode()) {
            selectedSprites = getSelectedSprites();
            renderAllSprites(selectedSprites.size()>0? selectedSprites.get(0) : null);
            mModeContext.invalidate();
        } else {
            ArrayList<AbstractSprite> frontSprites = new ArrayList<AbstractSprite>();
            ArrayList<AbstractSprite> backSprites = new ArrayList<AbstractSprite>();

            LinkedList<AbstractSprite> sprites = getSprites();
            partitionSprites(sprites, selectedSprites, backSprites, frontSprites);
            renderAllSprites(selectedSprites, backSprites, frontSprites);
            mModeContext.invalidate();
        }
    }

    @Override
    public void renderAllSprites(AbstractSprite selected) {
        // Rendering and touch input are paused during the redraw and turned back on at the end.
        // Out-of-memory errors are caught inside, so the resume step is still reached.
        mModeContext.mThreadGroup.systemManager.setEnabled(false);
        mModeContext.mMotionEventSensor.setEnabled(false);

        this.clearLayers();
        this.renderFixedSprites();

        if(mModeContext.mSetting.isCompatibleMode())
        {
            // In compatible mode, image and text sprites go to layer 2 and filled sprites to layer
            // 0. The selected sprite is left out of its own type's pass and drawn alone on layer
            // 1.
            LinkedList<AbstractSprite> bmpSprites = this.getSpritesOfType(BitmapSprite.class);
            LinkedList<AbstractSprite> textSprites = this.getSpritesOfType(TextSprite.class);
            LinkedList<AbstractSprite> filledSprites = this
                    .getSpritesOfType(CachedSprite.class, FillSprite.class);

            try {
                if (selected == null) {
                    //draw image and text sprites
                    this.renderSprites(2, bmpSprites);
                    this.renderSprites(2, textSprites);

                    //draw filled sprite
                    this.renderSprites(0, filledSprites);
                } else {
                    if (selected instanceof BitmapSprite) {
                        //draw image sprites except for selected
                        this.renderSprites(2, bmpSprites, selected);
                        this.renderSprites(2, textSprites);
                    } else {
                        //draw text sprites except for selected
                        this.renderSprites(2, bmpSprites);
                        this.renderSprites(2, textSprites, selected);
                    }

                    //draw filled sprite
                    this.renderSprites(0, filledSprites);
                    //draw selected sprite
                    this.renderSprite(1, selected);
                }
            } catch (OutOfMemoryError e) {
                handleOutOfMemory();
            }
        } else {
            LinkedList<AbstractSprite> drawOrder;

            // Outside compatible mode, every sprite is drawn to layer 0 in list order, and a
            // selected sprite is drawn apart on layer 1.
            drawOrder = getSprites();
            try {
                if(selected != null) {
                    //draw all except for selected
                    this.renderSprites(0, drawOrder, selected);

                    //draw selected sprite
                    this.renderSprite(1, selected);
                } else {
                    //draw all
                    this.renderSprites(0, drawOrder);
                }
            } catch (OutOfMemoryError e) {
                handleOutOfMemory();
            }
        }

        mModeContext.mThreadGroup.systemManager.setEnabled(true);
        mModeContext.mMotionEventSensor.setEnabled(true);
    }

    @Override
    public void renderAllSprites(AbstractSprite sprite, RectF rect) {
        // Nothing to redraw when both arguments are null; a missing rect defaults to the sprite's
        // computed bounds.
        if (rect == null && sprite == null) {
            return;
        }
        if(rect == null) rect = sprite.computeBounds();

        mModeContext.mThreadGroup.systemManager.setEnabled(false);
        mModeContext.mMotionEventSensor.setEnabled(false);

        // Compatible mode always does a full redraw and ignores rect; only the other mode draws
        // clipped.
        if(mModeContext.mSetting.isCompatibleMode()) {
            this.renderAllSprites(null);
        } else {
            this.renderClipped(sprite, rect);
        }

        mModeContext.mThreadGroup.systemManager.setEnabled(true);
        mModeContext.mMotionEventSensor.setEnabled(true);
    }

    @Override
    public void renderAllSprites(List<AbstractSprite> selected, List<AbstractSprite> backGroundSprites, List<AbstractSprite> frontGroundSprites) {
        // An empty or null selection falls back to a full redraw followed by invalidate.
        if (selected == null || selected.isEmpty()) {
            renderAllSprites(null);
            mModeContext.invalidate();
            return;
        }

        mModeContext.mThreadGroup.systemManager.setEnabled(false);
        mModeContext.mMotionEventSensor.setEnabled(false);

        this.clearLayers();
        this.renderFixedSprites();

        this.renderSprites(0, backGroundSprites);
        this.renderSprites(1, selected);

        // sorted draw
        if (mModeContext.mSetting.isOrderedRendering()) {
            this.renderSprites(0, frontGroundSprites);
        }
        else {
            this.renderSprites(this.temporaryId, frontGroundSprites);
        }

        mModeContext.mThreadGroup.systemManager.setEnabled(true);
        mModeContext.mMotionEventSensor.setEnabled(true);
    }

    @Override
    public void resizeSprite(List<SpriteShapeBase> shapes, boolean eventOn) {
        boolean doredo = eventOn;
        if (mModeContext!=null && mModeContext.mSetting !=null) {
            if (!mModeContext.mSetting.mHistoricalOperationSupport) {
                doredo = false;
            }
        }
        if(doredo) {
            ResizeCommand cmd = new ResizeCommand(shapes, this);
            // The loop runs backwards because unchanged states are removed from cmd.states.
            // Removing at i leaves indices below i pointing at the same shapes, so setPoints(i,
            // ...) stays aligned with shapes.get(i).
            for(int i=shapes.size()-1; i>= 0; i--) {
                SpriteShapeBase state = shapes.get(i);
                boolean mConfirm = true;

                if (state.sprite instanceof TextSprite) {
                    // isTextSpriteChanged also changes the sprite, fitting its height and minimum
                    // width before the comparison.
                    mConfirm = isTextSpriteChanged(state);
                }

                if (mConfirm) {
                    // The current corners are the end state and the handles captured at the start
                    // are the old state.
                    cmd.setPoints(i, state.sprite.copyCorners(), state.handles);
                    if (mModeContext!=null && mModeContext.mEventBusManager!=null) {
                        mModeContext.mEventBusManager.post(mModeContext.mEventBusManager.new OnObjectChanged(shapes.get(i).sprite.getObjectInfo(false), false, false));
                    }
                } else {
                    cmd.states.remove(state);
                }
            }
            if (cmd.states.size() > 0) {
                if ((mModeContext!=null) && (mModeContext.mSetting!=null) && (mModeContext.mSetting.isCompatibleMode())) {
                    prepareCompatibleHistory();
                }
                pushCommand(cmd);
            }
        }
    }

    @Override
    public void rotateSprite(List<AbstractSprite> list, float curR, float beginR, boolean eventOn) {
        boolean doredo = eventOn;
        if (mModeContext!=null && mModeContext.mSetting !=null) {
            if (!mModeContext.mSetting.mHistoricalOperationSupport) {
                doredo = false;
            }
        }
        if(doredo) {
            RotateCommand cmd = new RotateCommand(list, this);
            for (int i=0; i<list.size(); i++) {
                cmd.setRotation(i, curR, beginR);
                if (mModeContext!=null && mModeContext.mEventBusManager!=null) {
                    mModeContext.mEventBusManager.post(mModeContext.mEventBusManager.new OnObjectChanged(list.get(i).getObjectInfo(false), false, false));
                }
            }
            if ((mModeContext!=null) && (mModeContext.mSetting!=null) && (mModeContext.mSetting.isCompatibleMode())) {
                prepareCompatibleHistory();
            }
            pushCommand(cmd);
        }
    }

    @Override
    public AbstractSprite selectedSprite() {
        int size = sprites.size();
        for (int i=0; i < size; i++) {
            AbstractSprite sprite = sprites.get(i);
            if (sprite.isSelected()) {
                return sprite;
            }
        }
        return null;
    }

    @Override
    public void undo() {
        if (this.undoCommands.size() == 0) {
            super.undo();
        } else {
            // Mirrors redo: the head of the undo list is read before super.undo() and notified
            // once it has run.
            SpriteCommand command = undoCommands.getFirst();
            super.undo();
            command.notifyUndoEvent();
        }
    }
}
