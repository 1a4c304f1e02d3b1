/*
 * Compound text field that inflates its own layout into this RelativeLayout and exposes an
 * EditText with a clear button. The hint comes from the view's content description, and the clear
 * button is visible only while the EditText has focus. Clicking the button empties the text and
 * toggles the soft keyboard, and focus that lands on the button is handed back to the EditText.
 * The enabled, clickable and focusable setters apply their state to the container and to both
 * children.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SureEditTextView extends RelativeLayout {

    /**
     * Kept after init, which obtains it from the context's layout inflater service.
     */
    LayoutInflater inflater = null;
    EditText editText;
    ImageView clearButton;

    /**
     * Both constructors finish by calling init, so the children exist once construction returns.
     */
    public SureEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so the field does not shift when the
     * button reappears.
     */
    public void hideClearButton() {
        this.clearButton.setVisibility(View.INVISIBLE);
    }

    void setupListeners() {
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SureEditTextView.this.editText.setText("");
                ((InputMethodManager) SureEditTextView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(1, 0);
            }
        });
        // Focus reaching the button, for example by keyboard navigation, is handed straight back
        // to the EditText.
        this.clearButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((InputMethodManager) SureEditTextView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(1, 0);
                    SureEditTextView.this.editText.requestFocus();
                }
            }
        });
        // Ties the button's visibility to the EditText's focus.
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    SureEditTextView.this.showClearButton();
                else
                    SureEditTextView.this.hideClearButton();
            }
        });
    }

    void init(AttributeSet attrs) {
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this view and
        // findViewById on it finds them.
        this.inflater.inflate(LayoutIds.sureEditText, this, true);
        this.editText = findViewById(ViewIds.editText);
        // Reads the content description that the super constructor already applied from XML; a
        // null description clears the hint.
        this.editText.setHint(getContentDescription());
        this.clearButton = findViewById(ViewIds.clearButton);
        // Starts hidden until the EditText gains focus.
        hideClearButton();
        // The listeners need both children, so this runs after they are looked up.
        setupListeners();
    }

    public void showClearButton() {
        this.clearButton.setVisibility(View.VISIBLE);
    }

    public SureEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Returns the EditText's live Editable, so changes made to it show in the field.
     */
    public Editable getText() {
        return this.editText.getText();
    }

    /**
     * Each of these overrides applies the state to the container first and then to both children.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.clearButton.setClickable(clickable);
        this.editText.setClickable(clickable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.clearButton.setEnabled(enabled);
        this.editText.setEnabled(enabled);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        this.clearButton.setFocusable(focusable);
        this.editText.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusable) {
        super.setFocusableInTouchMode(focusable);
        this.clearButton.setFocusableInTouchMode(focusable);
        this.editText.setFocusableInTouchMode(focusable);
    }

    public void setText(String text) {
        this.editText.setText(text);
    }
}
