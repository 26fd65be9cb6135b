/*
 * Wraps an EditText found by tag with a clear button and, for password fields, an optional
 * show/hide toggle. Each constructor registers a one-shot global layout listener, and the first
 * layout pass with a nonzero width binds the child views and sets this object as their click,
 * focus and text listener. Until that pass, getEditText returns null and no callbacks fire.
 * Clear-button visibility follows the text, focus and keepClearVisible, and updateToggle applies
 * password masking whenever the mode or toggle state changes.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.andrognito.kerningview.KerningButton;
import com.uhooair.biz.R;

public class ClearableEditTextLayout extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnClearListener {
        void onCleared(EditText editText);
    }

    private EditText editText;
    private KerningButton toggleButton;
    private View clearButton;
    /**
     * passwordMode and showToggle are set only by setAsPasswordType; passwordHidden true shows the
     * text unmasked with a HIDE label, false masks it with a SHOW label.
     */
    private boolean keepClearVisible, passwordMode, showToggle, passwordHidden;
    private OnClearListener listener;

    public ClearableEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        observeLayout();
    }

    public ClearableEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        observeLayout();
    }

    private void observeLayout() {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Runs once from onGlobalLayout; the casts assume the tagged view is an EditText and
     * btn_toggle_pass is a KerningButton, and ending with updateToggle applies password settings
     * made before the views existed.
     */
    private void bindViews() {
        editText = (EditText) findViewWithTag(getResources().getString(R.string.tag_edit));
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        clearButton = findViewById(R.id.btn_clear);
        toggleButton = (KerningButton) findViewById(R.id.btn_toggle_pass);
        clearButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        updateToggle();
    }

    private void updateToggle() {
        // The null checks let setAsPasswordType run before binding, keeping the flags for
        // bindViews to apply; in password mode without a toggle the text is masked regardless of
        // passwordHidden.
        if (passwordMode && editText != null && toggleButton != null) {
            if (showToggle) {
                toggleButton.setVisibility(VISIBLE);
                if (passwordHidden) {
                    toggleButton.setText(getResources().getString(R.string.hide).toUpperCase());
                    editText.setTransformationMethod(null);
                } else {
                    toggleButton.setText(getResources().getString(R.string.show).toUpperCase());
                    editText.setTransformationMethod(new PasswordTransformationMethod());
                }
            } else {
                editText.setTransformationMethod(new PasswordTransformationMethod());
            }
        }
    }

    /**
     * @param keepClearVisible - if true, the clear button stays visible whenever there is text, even without focus
     * @param listener         - callback
     */
    public void configure(boolean keepClearVisible, @Nullable OnClearListener listener) {
        this.keepClearVisible = keepClearVisible;
        this.listener = listener;
    }

    /**
     * @param passwordHidden - true - the password is shown in plain text
     */
    public void setPasswordHidden(boolean passwordHidden) {
        // Only stores the flag; it takes effect on the next updateToggle call, from binding, a
        // toggle click or setAsPasswordType.
        this.passwordHidden = passwordHidden;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                // Setting empty text fires onTextChanged, which hides the clear button and the
                // error text before the listener is told.
                editText.setText("");
                if (listener != null) {
                    listener.onCleared(editText);
                }
                break;
            case R.id.btn_toggle_pass:
                passwordHidden = !passwordHidden;
                updateToggle();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // With keepClearVisible the button is driven only by onTextChanged, so focus changes are
        // ignored.
        if (!keepClearVisible) {
            if (!hasFocus) {
                clearButton.setVisibility(INVISIBLE);
            } else if (editText.isEnabled() && !editText.getText().toString().isEmpty()) {
                clearButton.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // A zero width means the children are not laid out yet, so the listener stays registered
        // and tries again on the next pass.
        if (getWidth() > 0) {
            bindViews();
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        findViewById(R.id.txt_error).setVisibility(GONE);
        if (s.length() == 0) {
            clearButton.setVisibility(INVISIBLE);
        } else if (editText.isEnabled() && editText.hasFocus() || keepClearVisible) {
            clearButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setAsPasswordType(boolean showToggle) {
        passwordMode = true;
        this.showToggle = showToggle;
        updateToggle();
    }

}
