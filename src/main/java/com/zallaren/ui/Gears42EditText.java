/*
 * An EditText that caps input at 2000 characters, whichever constructor built it.
 */
package com.zallaren.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import app.settings.Logger2;

public class Gears42EditText extends EditText {
    public Gears42EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLengthLimit();
    }

    private void applyLengthLimit() {
        try {
            // The new one-element array replaces any filters already on the view. A failure is
            // only logged, which leaves the view without the cap.
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(2000);
            setFilters(filters);
        } catch (Throwable ignored) {
            Logger2.logInfo("Unable to restrict size of EditText");
        }
    }

    public Gears42EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyLengthLimit();
    }
}
