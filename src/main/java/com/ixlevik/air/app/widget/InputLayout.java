/*
 * Configures the row's existing child views rather than building new ones: the field found by
 * tag_edit or tag_spin, plus the label, optional marker, note, error text and clearable wrapper
 * found by id. The create and bind methods share one pattern of uppercase label, icon, input type,
 * editor listener and id, and return the child so callers can keep using it. An optional flag is
 * kept for callers to query, and error text is shown and refreshed through showError and
 * updateError. Several methods that reach optional children wrap the lookup in try/catch and only
 * log a missing child or one of another type.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.transmit.Logger;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;
import com.uhooair.biz.R;

import java.util.List;

public class InputLayout extends LinearLayout {
    /**
     * Set by createFullEditText, createOptionalSpinner and setOptional; read only through
     * isOptional.
     */
    private boolean optional;
    /**
     * Stays null until bindTextInput runs.
     */
    private TextView textInput;

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hideError() {
        findViewById(R.id.txt_error).setVisibility(View.GONE);
    }


    public EditText createEditText(@IdRes int id, @Nullable String hint, @DrawableRes int icon, int inputType, @Nullable TextView.OnEditorActionListener editorListener) {
        EditText editText = (EditText) findViewWithTag(getResources().getString(R.string.tag_edit));
        editText.setHint(hint);
        // An icon or input type of -1 keeps the layout's own value, and an id of 0 keeps the
        // layout's id.
        if (icon != -1) {
            editText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        if (inputType != -1) {
            // An input type with no class bits gets the text class added, e.g.
            // TYPE_TEXT_FLAG_CAP_WORDS alone becomes TYPE_CLASS_TEXT with cap words; a value that
            // already carries a class is used as is.
            editText.setInputType((inputType & InputType.TYPE_MASK_CLASS) == 0 ? InputType.TYPE_CLASS_TEXT | inputType : inputType);
        }
        if (editorListener != null) {
            editText.setOnEditorActionListener(editorListener);
        }
        if (id > 0) {
            editText.setId(id);
        }
        return editText;
    }

    public EditText createEditTextWithIcon(@Nullable String hint, @DrawableRes int icon, int inputType, @Nullable TextView.OnEditorActionListener editorListener) {
        return createEditText(0, hint, icon, inputType, editorListener);
    }

    public EditText createLabeledEditText(@IdRes int id, @Nullable String hint, @DrawableRes int icon, int inputType, @Nullable TextView.OnEditorActionListener editorListener) {
        return createFullEditText(id, hint, false, icon, inputType, editorListener);
    }

    /**
     * Unlike createEditText, the hint goes to the label above the field in upper case, and the
     * field's own hint is blanked.
     */
    public EditText createFullEditText(@IdRes int id, @Nullable String hint, boolean optional, @DrawableRes int icon, int inputType, @Nullable TextView.OnEditorActionListener editorListener) {
        setLabel(hint);
        EditText editText = (EditText) findViewWithTag(getResources().getString(R.string.tag_edit));
        editText.setHint("");
        // optional only reveals the marker; passing false does not hide one that is already
        // visible.
        if (optional) {
            findViewById(R.id.view_optional).setVisibility(View.VISIBLE);
        }
        if (icon != -1) {
            editText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        if (inputType != -1) {
            editText.setInputType((inputType & InputType.TYPE_MASK_CLASS) == 0 ? InputType.TYPE_CLASS_TEXT | inputType : inputType);
        }
        if (editorListener != null) {
            editText.setOnEditorActionListener(editorListener);
        }
        if (id > 0) {
            editText.setId(id);
        }
        this.optional = optional;
        return editText;
    }

    public EditText createEditTextWithLabel(@Nullable String hint, @DrawableRes int icon, int inputType, @Nullable TextView.OnEditorActionListener editorListener) {
        return createFullEditText(0, hint, false, icon, inputType, editorListener);
    }

    public EditText createEditTextWithNote(@Nullable String hint, String note, @DrawableRes int icon, int inputType, @Nullable TextView.OnEditorActionListener editorListener) {
        setNote(note);
        return createFullEditText(0, hint, false, icon, inputType, editorListener);
    }

    public TextView getTextInput() {
        return textInput;
    }

    public Spinner createSpinner(@IdRes int id, @Nullable String hint) {
        return createOptionalSpinner(id, hint, false);
    }

    public Spinner createOptionalSpinner(@IdRes int id, @Nullable String hint, boolean optional) {
        setLabel(hint);
        if (optional) {
            findViewById(R.id.view_optional).setVisibility(View.VISIBLE);
        }
        this.optional = optional;
        // The cast assumes the tag_spin child is a Spinner; the caller fills it, e.g. with
        // createSpinnerAdapter.
        Spinner spinner = (Spinner) findViewWithTag(getResources().getString(R.string.tag_spin));
        if (id > 0) {
            spinner.setId(id);
        }
        return spinner;
    }

    public Spinner createSpinnerWithLabel(@Nullable String hint) {
        return createOptionalSpinner(0, hint, false);
    }

    public TextView setupClickableInput(@Nullable String hint, @DrawableRes int icon, @Nullable final View.OnClickListener listener) {
        // A null hint leaves the label text from the layout.
        if (hint != null) {
            ((TextView) findViewById(R.id.txt_label)).setText(hint.toUpperCase());
        }
        TextView input = (TextView) findViewById(R.id.txt_input);
        input.setHint("");
        if (icon != -1) {
            input.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        if (listener != null) {
            // The row and its button share one listener: a button click is turned into a click on
            // this layout.
            setOnClickListener(listener);
            findViewById(R.id.btn_input).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputLayout.this.performClick();
                }
            });
        }
        return input;
    }

    public PlacesAutocompleteTextView createPlacesInput(@Nullable String hint, @DrawableRes int icon, @Nullable TextView.OnEditorActionListener editorListener) {
        // The tag_edit child must be a PlacesAutocompleteTextView here, or the cast throws.
        PlacesAutocompleteTextView autocompleteTextView = (PlacesAutocompleteTextView) findViewWithTag(getResources().getString(R.string.tag_edit));
        autocompleteTextView.setHint(hint);
        if (icon != -1) {
            autocompleteTextView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }

        // Replaces any type from the layout with the text class and the cap-words flag.
        autocompleteTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        if (editorListener != null) {
            autocompleteTextView.setOnEditorActionListener(editorListener);
        }

        return autocompleteTextView;
    }

    public TextView getLabelView(@Nullable String hint) {
        TextView textView = (TextView) findViewById(R.id.txt_label);
        if (hint != null) {
            textView.setText(hint.toUpperCase());

        }
        return textView;
    }

    /**
     * Unlike setupClickableInput, the hint stays on the input itself, and the view is kept for
     * getTextInput.
     */
    public TextView bindTextInput(@Nullable String hint, @DrawableRes int icon, @Nullable final View.OnClickListener listener) {
        textInput = (TextView) findViewById(R.id.txt_input);
        if (hint != null) {
            textInput.setHint(hint);
        }
        if (icon != -1) {
            textInput.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        if (listener != null) {
            setOnClickListener(listener);
            findViewById(R.id.btn_input).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputLayout.this.performClick();
                }
            });
        }
        return textInput;
    }


    /**
     * Uses the app's row and dropdown layouts; the returned adapter lets the caller change the
     * options later.
     */
    public static ArrayAdapter<String> createSpinnerAdapter(@NonNull Context context, @NonNull Spinner spinner, @NonNull List<String> options) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_base_input_spinner, options);
        adapter.setDropDownViewResource(R.layout.item_base_spinner_dropdown);
        spinner.setAdapter(adapter);
        return adapter;
    }


    public boolean isOptional() {
        return optional;
    }

    /**
     * A missing or differently typed view_clearable child is only logged, so the configuration is
     * skipped.
     */
    public void configureClearable(boolean keepClearVisible, ClearableEditTextLayout.OnClearListener listener) {
        try {
            ClearableEditTextLayout layout = (ClearableEditTextLayout) findViewById(R.id.view_clearable);
            layout.configure(keepClearVisible, listener);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    /**
     * Passing false still turns on password mode in the clearable child, but with no toggle, so
     * its text is masked once its views are bound.
     */
    public void clearPasswordType() {
        setAsPasswordType(false);
    }

    public void setLabelRes(@StringRes int hintRes) {
        // The resolved string goes through showError, so it appears in the error text view and
        // makes that view visible.
        showError(getResources().getString(hintRes));
    }

    /**
     * Two separate try blocks let the input type still be set if the clearable child is missing,
     * and the reverse.
     */
    public void setAsPasswordType(boolean show) {

        try {
            ClearableEditTextLayout layout = (ClearableEditTextLayout) findViewById(R.id.view_clearable);
            layout.setAsPasswordType(show);
        } catch (Exception e) {
            Logger.logError(e);
        }


        try {
            TextView editText = (TextView) findViewWithTag(getResources().getString(R.string.tag_edit));
            // Masking comes from the transformation method set by ClearableEditTextLayout, not
            // from this input type, which uses the visible-password variation without suggestions.
            int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            editText.setInputType(type);
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    public void setLabel(@Nullable String hint) {
        try {
            TextView textView = (TextView) findViewById(R.id.txt_label);
            // A null hint throws inside the try and is only logged, leaving the label as it was.
            textView.setText(hint.toUpperCase());
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    public void setNote(String note) {
        try {
            // The note view stays hidden until a note is set.
            TextView textView = (TextView) findViewById(R.id.view_note);
            textView.setVisibility(VISIBLE);
            textView.setText(note);
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    public void setOptional(boolean optional) {
        this.optional = optional;
        // Unlike the create methods, false here hides the marker again.
        findViewById(R.id.view_optional).setVisibility(optional ? VISIBLE : GONE);
    }

    public void showError(String error) {
        ((TextView) findViewById(R.id.txt_error)).setText(error);
        findViewById(R.id.txt_error).setVisibility(VISIBLE);
    }

    public void updateError(String error) {
        // Only replaces text that is already showing, so a hidden error is not revealed.
        if (findViewById(R.id.txt_error).getVisibility() == VISIBLE) {
            ((TextView) findViewById(R.id.txt_error)).setText(error);
        }
    }
}
