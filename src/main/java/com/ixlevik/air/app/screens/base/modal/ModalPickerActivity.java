/*
 * Shows a single wheel of strings passed in the Intent and returns the index the user lands on.
 * onCreate reads the list under "extra_items" and an optional start position, then fills the
 * wheel. confirmAndClose sends back the wheel's current position under "result_selected_item".
 */
package com.ixlevik.air.app.screens.base.modal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ixlevik.air.app.screens.base.BaseModalActivity;
import com.uhooair.biz.R;

import java.util.ArrayList;

public class ModalPickerActivity extends BaseModalActivity {
    /**
     * -1 means no preselection, and the wheel keeps its own starting position.
     */
    private int selectedPosition;
    private ArrayList<String> items;

    private WheelPicker picker;

    // -------------------------------------------------------------------------------------- INIT
    private void setupPicker(){
        picker.setData(items);
        // The position is used as given, so the caller must pass an index within items.
        if (selectedPosition != -1) picker.setSelectedItemPosition(selectedPosition);
    }

    @Override protected void setupContent(){
        super.setupContent();

        final Context context = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(context, R.layout.modal_picker, contentView);

        picker = (WheelPicker) findViewById(R.id.wheel_picker);
    }

    // ---------------------------------------------------------------------------------- LISTENERS
    @Override
    protected void confirmAndClose() {
        final Intent result = new Intent();
        // The caller gets the index, not the string, and maps it back into its own list.
        result.putExtra("result_selected_item", picker.getCurrentItemPosition());
        setResult(RESULT_OK, result);
        finish();
    }

    // ---------------------------------------------------------------------------- LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default of -1 covers a missing extra.
        selectedPosition = getIntent().getIntExtra("extra_selected_item_position", -1);
        items = getIntent().getStringArrayListExtra("extra_items");

        // Finishing without setResult leaves Android's default RESULT_CANCELED for the caller.
        if (items == null) finish(); // did we get unexpected data?
        else setupPicker();
    }
}
