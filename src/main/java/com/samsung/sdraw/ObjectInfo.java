/*
 * Holds an object's id, the id of its layer, and an optional package-visible Editable. The setters
 * store values unchecked, and unset ids read as zero.
 */
package com.samsung.sdraw;

import android.text.Editable;

public abstract class ObjectInfo {

    private int layerId;

    private int objectId;

    private Editable editable;

    void setEditable(Editable editable) {
        this.editable = editable;
    }

    Editable getEditable() {
        return this.editable;
    }

    public int getID() {
        return this.objectId;
    }

    public int getLayerID() {
        return this.layerId;
    }

    public void setID(int id) {
        this.objectId = id;
    }

    public void setLayerID(int id) {
        this.layerId = id;
    }
    
}
