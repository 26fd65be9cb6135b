/*
 * Shows calibration help for one sensor type, read from the fragment arguments. It sets the
 * sensor's large icon, full name and a formatted help message, and tints the icon's background
 * with the accent colour. The view is inflated and filled once, then reused.
 */
package com.ixlevik.air.app.screens.main.devices;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.app.screens.base.BaseFragment;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class SensorCalibratingFragment extends BaseFragment {

    private Sensor.Type sensorType;
    private View rootView;

    private void updateViews() {
        // The value is 48 for CO2 and 24 for any other type; it is bolded and put into the help
        // string twice. Newlines in the formatted text become <br/> before HTML parsing, because
        // HTML ignores plain newlines.
        String average = UiUtils.bold(String.valueOf(sensorType == Sensor.Type.CO2 ? 48 : 24));
        ((ImageView) rootView.findViewById(R.id.img_sensor)).setImageResource(sensorType.getBigIconRes(getContext()));
        ((TextView) rootView.findViewById(R.id.txt_sensor)).setText(sensorType.getFullNameRes(getContext()));
        ((TextView) rootView.findViewById(R.id.txt_message)).setText(UiUtils.fromHtml(getString(R.string.detail_sensor_help, getString(sensorType.getShortNameRes(getContext())), average, average).replace("\n", "<br/>")));
        // The background is tinted with SRC_ATOP and set again, only when the image has a
        // background at all.
        final Drawable drawable = rootView.findViewById(R.id.img_sensor).getBackground();
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            rootView.findViewById(R.id.img_sensor).setBackground(drawable);
        }
    }

    public static SensorCalibratingFragment newInstance(Sensor.Type type) {
        Bundle args = new Bundle();
        args.putSerializable("sensor_type", type);
        SensorCalibratingFragment fragment = new SensorCalibratingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating and filling happen only on the first call; later calls return the same view.
        if (rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_device_calibrating, container, false);
            // The arguments must be read before updateViews, which dereferences sensorType.
            readArguments(getArguments());
            updateViews();
        }
        return rootView;
    }

    public void readArguments(Bundle args) {
        if (args != null) {
            // Once sensorType is set, it is kept, and arguments read later do not overwrite it.
            if (sensorType == null)
                sensorType = (Sensor.Type) args.getSerializable("sensor_type");
        }
    }

}
