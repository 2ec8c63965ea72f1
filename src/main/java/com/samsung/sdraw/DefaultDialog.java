/*
 * BaseDialog subclass adding nothing; both constructors defer to BaseDialog.
 */
package com.samsung.sdraw;

import android.content.Context;

class DefaultDialog extends BaseDialog {
    public DefaultDialog() {
    }

    public DefaultDialog(Context context, String name) {
        super(context, name);
    }
}
