/*
 * Groups ObjectInfo items in insertion order with a shared bounding rectangle and angle; rect is
 * null until setRect is called.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo extends ObjectInfo {

    private List<ObjectInfo> objects;
    private RectF rect;
    private int	angle;

    public GroupInfo() {
        this.objects = new ArrayList<ObjectInfo>();
    }

    public void add(ObjectInfo object) {
        this.objects.add(object);
    }

    public ObjectInfo get(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to size() - 1.
        return this.objects.get(index);
    }

    public int size() {
        return this.objects.size();
    }

    public int getAngle() {
        return this.angle;
    }

    public RectF getRect() {
        return this.rect;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

}
