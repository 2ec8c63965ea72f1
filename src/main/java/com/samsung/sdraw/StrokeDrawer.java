/*
 * Builds and paints a pen stroke for one StrokeSprite as a filled outline. attach must run first:
 * it takes the sprite's paint, sample points and stroke vertices, and it picks cap, join and body
 * renderers from the paint and the sprite type. Each extendStroke call traces the band between the
 * vertices' max and min edges into segmentPath, appends it to strokePath and returns the region to
 * repaint. Index 0 starts the stroke, a vertex index continues it and -1 finishes it. While the
 * sprite is still drawing, draw paints only the latest segment; once it is finished, draw paints
 * the whole strokePath.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Vector;

/**
 * SPen Stroke Drawer
 */
class StrokeDrawer implements StrokeRenderer2 {
    //////////////////////////////////////////////////
    // OVERRIDE
    //////////////////////////////////////////////////

    public StrokeDrawer() {}
    
    /**
     * Reset the drawing state
     */
    @Override
    public void reset() {
        // The paths exist only after attach, so a reset before attach does nothing.
        if( segmentPath == null || strokePath == null ) {
            return; // NOT ATTACHED
        }

        // Reset paths
        strokePath.reset();
        strokePath = new Path();

        segmentPath.reset();
        segmentPath = new Path();

        // Reset last position
        if( lastVertex != null ) {
            // Clearing lastVertex means draw adds no round dot left over from the old stroke.
            lastVertex = null;
        }
    }

    /**
     * Draw asset
     * @param canvas drawing surface
     * @param dirty dirty bounds
     */
	@Override
	public void draw(Canvas canvas, RectF dirty) {
        // Not yet initialized - skip
        if( segmentPath == null || strokePath == null || paint == null ) {
            // Before attach there is nothing to paint, and the canvas is left untouched, so no
            // save and restore pair is needed.
            return;
        }

        // Save canvas state
        canvas.save();
        
        // Draw asset
        if( sprite.isDrawing() && !sprite.isFinished() ) {
            // Drawing (not finished yet)

            // Draw seperate dot for round join on viewing only
            if( paint.getStrokeJoin() == Paint.Join.ROUND ) {
                // While the stroke is live, a round join gets a dot at the last vertex, with its
                // scaleX as the radius. The dot is painted before the segment, so it sits under
                // it.
                if( lastVertex != null ) {
                    canvas.drawCircle( lastVertex.x, lastVertex.y, lastVertex.scaleX, paint );
                }
            }

            // Draw filter if required.
            if( points.size() == 4 ) {
                // During drawing the body renderer is painted only when exactly four sample points
                // exist; in the finished branch below it is always painted.
                bodyRenderer.draw(canvas);
            }

            // Draw stroke only
            canvas.drawPath( segmentPath, paint );
        }
        else {
            // Final step (finished)
            
            // Clipping specified region
            canvas.clipRect( new RectF( dirty ) );
            
            // Draw filter if required.
            bodyRenderer.draw(canvas);

            // Draw eraser selection outlines
            if( sprite.isSelected() && sprite.getType() == StrokeSprite.Type.Eraser ) {
                // A selected eraser stroke gets the dashed outline first, so the stroke itself
                // paints over it.
                canvas.drawPath( strokePath, outlinePaint );
            }
            
            // Draw stroke
            canvas.drawPath( strokePath, paint );
            
            // Reset last position
            if( lastVertex != null ) {
                // Cleared so that a later draw adds no dot from the finished stroke.
                lastVertex = null;
            }
        }

        // Restore to canvas state
        canvas.restore();
	}

    /**
     * Extend stroke with vertex data
     * @param index start vertex index
     * @param join whether to apply the join strategy
     * @return dirty bounds
     */
	@Override
    public RectF extendStroke( int index, boolean join ) {
        // Ignore on empty state
        if( segmentPath == null || strokePath == null || vertices.isEmpty() ) {
            // Nothing is built before attach or before any vertex exists, and the empty rectangle
            // tells the caller that nothing needs repainting.
            return new RectF();
        }
        
        // Will drawing query
        RectF dirty = new RectF();
        
        // Reset drawing buffers
        segmentPath.reset();
        
        // Moving to start position
        if( index == 0 ) {
            // initialize the first stroke appearance
            SamplePoint pt = points.firstElement();
            // Index 0 starts a stroke. With at least two samples, the body renderer's starting
            // bounds become the extra dirty area.
            if( points.size() >= 2 ) {
                dirty = bodyRenderer.getBounds(true);
                bodyRenderer.getPath(true);
            }
            // strokePath begins at the first raw sample, while the start cap is built around the
            // first vertex.
            strokePath.moveTo( pt.x, pt.y );
            if( capRenderer != null ) {
                capRenderer.addCap( sprite, segmentPath, vertices.firstElement() );
            }
            else {
                segmentPath.moveTo( vertices.firstElement().minX, vertices.firstElement().minY );
                segmentPath.lineTo( vertices.firstElement().maxX, vertices.firstElement().maxY );
            }
        }
        // Draw cap (always drawn)
        else if( index == -1 ) {
            // apply end-cap
            if( !vertices.isEmpty() ) {
                // Index -1 finishes the stroke: only the end cap at the last vertex goes into
                // segmentPath, and the body renderer's closing bounds become the extra dirty area.
                if( capRenderer != null ) {
                    capRenderer.addCap( sprite, segmentPath, vertices.lastElement() );
                }
                dirty = bodyRenderer.getBounds(false);
            }
        }
        // Draw a joint line (if required)
        else {
            // Any other index continues the stroke and is recorded, so that a later index 0 call
            // can re-apply its join. This branch reads lastVertex, so an earlier call must already
            // have set it.
            pendingIndices.add( index );
            if( join ) {
                joinRenderer.addStrokeEnd( sprite, index, segmentPath, lastVertex );
            }
            else {
                // Without a join, a straight line across the last vertex, from its min edge to its
                // max edge, links the new piece to the previous one.
                segmentPath.moveTo( lastVertex.minX, lastVertex.minY );
                segmentPath.lineTo( lastVertex.maxX, lastVertex.maxY );
            }
        }
        
        // Draw stroke line (if not completed)
        if( index != -1 ) {
            int numVertices = vertices.size();

            // A single vertex cannot form a band. The cap alone is closed and appended, lastVertex
            // is set, and an empty rectangle is returned without touching the dirty bounds.
            if( numVertices == 1 ) { // extend left vertex
                segmentPath.close();
                strokePath.addPath( segmentPath );
                lastVertex = new StrokePoint( vertices.firstElement() );
                return new RectF();
            }

            // Extending trailing nodes
            StrokePoint vertex = null;
            // The band is a closed polygon that runs forward along the max edges from index to the
            // last vertex, then back along the min edges. For example, with five vertices and
            // index 3 it visits max3, max4, min4 and min3.
            for( int i=index; i<numVertices; i++ ) {
                vertex = vertices.get(i);
                segmentPath.lineTo( vertex.maxX, vertex.maxY );
            }
            
            if( vertex != null ) {
                    if( lastVertex != null ) {
                        lastVertex = null;
                    }
                    // A copy of the newest vertex is kept as the anchor for the next call's join
                    // and for the live dot in draw.
                    lastVertex = new StrokePoint( vertex );
            }
            
            // segmentPath leading nodes
            for( int iv=numVertices-1; iv>=index; iv-- ) {
                vertex = vertices.get(iv);
                segmentPath.lineTo( vertex.minX, vertex.minY );
            }
            
            // Closing connects the final min-edge point back to the start of the contour, so the
            // band fills as one shape.
            segmentPath.close();
        }

        // Face the joints for the first segment
        if( index == 0 ) {
            // When a stroke starts, joins are re-applied with no anchor vertex for every index
            // recorded since the last finish.
            for( Integer jointIndex : pendingIndices ) {
                joinRenderer.addStrokeEnd( sprite, jointIndex, segmentPath, null );
            }
        }
        
        // append stroke path
        strokePath.addPath( segmentPath );
        
        // return page.updated zone
        updateDirtyBounds( );
        
        // After a finish, segmentPath is emptied (strokePath already holds it) and the recorded
        // indices are dropped, so the next stroke starts clean.
        if( index == -1 ) {
            // cleanup for next stroke drawing
            segmentPath.reset();
            pendingIndices.clear();
            pendingIndices.setSize( 0 );
            pendingIndices.trimToSize();
        }
        
        // The body renderer's new area is merged with its previous area, so the region it covered
        // before is repainted too. The new area also widens the sprite bounds.
        if( !dirty.isEmpty() ) {
            dirtyRect.union( dirty );
            dirtyRect.union( lastDirtyRect );
            
            sprite.getBounds().union( dirty );
            lastDirtyRect = dirty;
        }
        
        // union with stroke bounds for filtered stroke
        if( sprite.getType() == StrokeSprite.Type.Blur || sprite.getType() == StrokeSprite.Type.Emboss ) {
            // For Blur and Emboss the whole sprite bounds are returned instead of the local dirty
            // area.
            return sprite.getBounds();
        }
        
        // dirtyRect holds the latest segment's padded bounds from updateDirtyBounds, plus any body
        // area merged above.
        return dirtyRect;
    }

    /**
     * Attach drawer to specified item
     * @param item item to attach theses drawers.
     */
    @Override
	public void attach( StrokeSprite item ) {
		// Order matters here: the renderer setup below reads paint and sprite, and creating the
		// paths is what stops the other methods from returning early.
		this.sprite = item;
        paint = sprite.getPaint();
        points = sprite.getSamplePoints();
        vertices = sprite.getStrokePoints();
		pendingIndices  = new Vector<Integer>();
        
		// Create path buffers
		segmentPath = new Path();
		strokePath  = new Path();
		dirtyRect   = new RectF();

        // Create cap, join shape creator for stroke
        initJoinAndCapRenderers();
        
        // Initialize for stroke filters
        initBodyRenderer();
	}

    /**
     * Works like extendStroke, with three differences: an index is recorded only when join is set,
     * index 0 does not re-apply recorded joins, and finishing does not clear the recorded indices.
     */
    public RectF previewStroke( int index, boolean join ) {
        // Ignore on empty state
        if( segmentPath == null || strokePath == null || vertices.isEmpty() ) {
            return new RectF();
        }
        
        // Will drawing query
        RectF dirty = new RectF();
        
        // Reset drawing buffers
        segmentPath.reset();
        
        // Moving to start position
        if( index == 0 ) {
            // initialize the first stroke appearance
            SamplePoint pt = points.firstElement();
            if( points.size() >= 2 ) {
                dirty = bodyRenderer.getBounds(true);
                bodyRenderer.getPath(true);
            }
            strokePath.moveTo( pt.x, pt.y );
            if( capRenderer != null ) {
                capRenderer.addCap( sprite, segmentPath, vertices.firstElement() );
            }
            else {
                segmentPath.moveTo( vertices.firstElement().minX, vertices.firstElement().minY );
                segmentPath.lineTo( vertices.firstElement().maxX, vertices.firstElement().maxY );
            }
        }
        // Draw cap (always drawn)
        else if( index == -1 ) {
            // apply end-cap
            if( !vertices.isEmpty() ) {
                if( capRenderer != null ) {
                    capRenderer.addCap( sprite, segmentPath, vertices.lastElement() );
                }
                dirty = bodyRenderer.getBounds(false);
            }
        }
        // Draw a joint line (if required)
        else {
            if( join ) {
                pendingIndices.add( index );
                joinRenderer.addStrokeEnd( sprite, index, segmentPath, lastVertex );
            }
            else {
                segmentPath.moveTo( lastVertex.minX, lastVertex.minY );
                segmentPath.lineTo( lastVertex.maxX, lastVertex.maxY );
            }
        }
        
        // Draw stroke line (if not completed)
        if( index != -1 ) {
            int numVertices = vertices.size();

            if( numVertices == 1 ) { // extend left vertex
                segmentPath.close();
                strokePath.addPath( segmentPath );
                lastVertex = new StrokePoint( vertices.firstElement() );
                return new RectF();
            }

            // Extending trailing nodes
            StrokePoint vertex = null;
            for( int i=index; i<numVertices; i++ ) {
                vertex = vertices.get(i);
                segmentPath.lineTo( vertex.maxX, vertex.maxY );
            }
            
            if( vertex != null ) {
                    if( lastVertex != null ) {
                        lastVertex = null;
                    }
                    lastVertex = new StrokePoint( vertex );
            }
            
            // segmentPath leading nodes
            for( int iv=numVertices-1; iv>=index; iv-- ) {
                vertex = vertices.get(iv);
                segmentPath.lineTo( vertex.minX, vertex.minY );
            }
            
            segmentPath.close();
        }

        // append stroke path
        strokePath.addPath( segmentPath );
        
        // return page.updated zone
        updateDirtyBounds( );
        
        if( index == -1 ) {
            // cleanup for next stroke drawing
            segmentPath.reset();
        }
        
        if( !dirty.isEmpty() ) {
            dirtyRect.union( dirty );
            dirtyRect.union( lastDirtyRect );
            
            sprite.getBounds().union( dirty );
            lastDirtyRect = dirty;
        }

        // union with stroke bounds for filtered stroke
        if( sprite.getType() == StrokeSprite.Type.Blur || sprite.getType() == StrokeSprite.Type.Emboss ) {
            return sprite.getBounds();
        }
        
        return dirtyRect;
    }

    //////////////////////////////////////////////////
    // HELPER
    //////////////////////////////////////////////////

	/**
	 * Initialize the join and cap renderer
	 */
	private void initJoinAndCapRenderers() {
        // setup for joint line
        Paint.Join joinType = paint.getStrokeJoin();
        // ROUND picks a round join renderer; BEVEL and any other join type use the bevel join
        // renderer.
        if( joinType == Paint.Join.ROUND ) {
            joinRenderer = new StrokeEndDrawer();
        }
        else {
            joinRenderer = new BevelJoinRenderer();
        }

        // setup for caps
        Paint.Cap capType = paint.getStrokeCap();
        // Only ROUND and SQUARE caps pick a cap renderer; any other cap type leaves capRenderer as
        // it was, and a null capRenderer draws no cap.
        if( capType == Paint.Cap.ROUND ) {
            capRenderer = new RoundCapRenderer();
        }
        else if( capType == Paint.Cap.SQUARE ) {
            capRenderer = new DotStrokeBuilder();
        }
	}

	/**
	 * Initialize body rendering for effects
	 */
	private void initBodyRenderer() {
        StrokeSprite.Type type = sprite.getType();
        switch( type ) {
        // Only the Hightlighter type gets a StrokeRenderer body; every other type gets an
        // EmptySprite, so bodyRenderer is always set once attach has run.
        case Hightlighter:
            bodyRenderer = new StrokeRenderer();
            break;
        default:
            bodyRenderer = new EmptySprite();
        }
        bodyRenderer.applyStroke( sprite );
        // lastDirtyRect starts empty, so the first union with it adds nothing.
        lastDirtyRect = new RectF();
	}

    /**
     * Update the dirty bounds for viewing appearance
     * @return bounds of updated
     */
    private RectF updateDirtyBounds() {
        RectF dirty = new RectF();
        // Eraser strokes are padded by twice the stroke width, and all other strokes by one width.
        float offset = sprite.getType() == StrokeSprite.Type.Eraser ? paint.getStrokeWidth() * 2 : paint.getStrokeWidth();
        segmentPath.computeBounds( dirty, false );
        // An empty segment keeps the previous dirtyRect.
        if( dirty.isEmpty() ) {
            return dirtyRect;
        }
        
        dirtyRect.set( dirty.left, dirty.top, dirty.right, dirty.bottom );
        dirtyRect.sort();
        // Worked example: with width 4 and a non-eraser stroke, segment bounds (10.5, 20.2, 30.7,
        // 40.9) become (6.5, 16.2, 34.7, 44.9).
        dirtyRect.inset( -offset, -offset );
        
        // The casts truncate this to (6, 16, 34, 44). The extra one-pixel inset gives (5, 15, 35,
        // 45), so the sprite bounds cover the fractional edges.
        Rect rc = new Rect( (int)dirtyRect.left, (int)dirtyRect.top, (int)dirtyRect.right, (int)dirtyRect.bottom );
        rc.inset( -1, -1 );
        
        sprite.getBounds().union( new RectF( rc ) );
        
        return dirtyRect;
    }
    
    //////////////////////////////////////////////////
    // MEMBER
    //////////////////////////////////////////////////

	/* Outline for selection in canvas */
	private static final Paint outlinePaint = new Paint() {
        { // constructor
    		// One dashed outline paint is shared by every drawer: a 2 px black line, 2 on and 3
    		// off, with a phase of 1.
    		setAntiAlias( true );
    		setStyle(Paint.Style.STROKE);
    		setColor(Color.BLACK);
    		setStrokeWidth(2f);
    		setPathEffect(new DashPathEffect(new float[]{ 2, 3 }, 1));
        }
	};
    
	/* stroke point mapping */
	private Vector<SamplePoint> points;
	/**
	 * vertices are the per-sample outline points whose min and max edges form the band. points are
	 * the raw samples, used only for the start position and the sample count.
	 */
	private Vector<StrokePoint> vertices;
	
	/* Sprites state */
	private StrokeSprite sprite;
	private Paint paint;
    private StrokeGeometry bodyRenderer;
	private Vector<Integer>      pendingIndices;
    /**
     * A copy of the newest vertex, which anchors joins and the live round dot.
     */
    private StrokePoint lastVertex;
	/**
	 * segmentPath holds only the piece built by the latest call. strokePath accumulates every
	 * piece and is what draw paints once the stroke is finished.
	 */
	private Path segmentPath;
	private Path strokePath;
	
	/* Dirty state */
    private RectF lastDirtyRect;
    /**
     * lastDirtyRect keeps the body renderer's previous area so it is repainted along with the next
     * one. dirtyRect is rewritten by each updateDirtyBounds call.
     */
    private RectF dirtyRect;
    
    /* Joint strategy */
    private StrokeEndStrategy joinRenderer;

    /* Cap strategy */
    private StrokeCapRenderer capRenderer;
}
