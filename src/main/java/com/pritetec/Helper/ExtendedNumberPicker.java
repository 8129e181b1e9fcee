/*
 * Adds no behaviour to NumberPicker; both constructors forward to it.
 */
package com.pritetec.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A NumberPicker that layouts can inflate.
 */
public class ExtendedNumberPicker extends NumberPicker {
    public ExtendedNumberPicker(Context context) {
        super(context);
    }

    /**
     * The constructor with attributes is the one layout inflation calls.
     */
    public ExtendedNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
