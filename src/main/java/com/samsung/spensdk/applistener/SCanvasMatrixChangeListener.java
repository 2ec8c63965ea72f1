/*
 * Declares callbacks carrying a changed Matrix, with a separate one for scrollbar-driven changes,
 * plus one marking the end of a change.
 */
package com.samsung.spensdk.applistener;

import android.graphics.Matrix;

public interface SCanvasMatrixChangeListener {
    public void onMatrixChanged(Matrix matrix);
    public void onMatrixChangedByScrollbar(Matrix matrix);
    public void onMatrixChangeFinished();
}
