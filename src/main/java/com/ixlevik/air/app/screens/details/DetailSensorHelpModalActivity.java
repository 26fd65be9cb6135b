/*
 * Shows a help text about a sensor, using the sensor type passed under "extra_sensor". onCreate
 * closes the screen when the type is missing and otherwise fills the text. The close button backs
 * out, and the toolbar check action is disabled and hidden because there is nothing to confirm.
 */
package com.ixlevik.air.app.screens.details;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.app.screens.base.BaseModalActivity;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class DetailSensorHelpModalActivity extends BaseModalActivity implements View.OnClickListener {
    private TextView helpText;

    private Sensor.Type sensorType;

    private void showHelpText(){
        final boolean isCo2 = sensorType == Sensor.Type.CO2;

        // CO2 uses a 48-hour figure and every other sensor uses 24.
        final String hours = String.valueOf(isCo2 ? 48 : 24);
        final String boldHours = UiUtils.bold(hours);
        // The sensor name is looked up through the type's string resource id for its short name.
        final String sensorName = getString(sensorType.getShortNameRes(getApplicationContext()));
        // The bold hour string is passed twice because the resource has two hour placeholders
        // after the sensor name.
        helpText.setText(getString(R.string.detail_sensor_help, sensorName, boldHours, boldHours));
    }

    @Override protected void setupContent(){
        super.setupContent();

        final Context context = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(context, R.layout.modal_detail_sensor_help, contentView);

        helpText = (TextView) findViewById(R.id.txt_help);

        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:
                // Closing goes through onBackPressed, so it behaves the same as the back key.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sensorType = (Sensor.Type) getIntent().getSerializableExtra("extra_sensor");

        // The help text uses sensorType, so it is filled only when the extra was present.
        if (sensorType == null) finish(); // did we get unexpected data?
        else showHelpText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_check).setEnabled(false);
        // mutate() gives this drawable its own state, so setting the alpha to 0 hides only this
        // icon and not other users of the same drawable.
        menu.findItem(R.id.action_check).getIcon().mutate().setAlpha(0);
        return true;
    }
}
