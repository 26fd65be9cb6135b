/*
 * Shows an offline-device push notice with a title and a message taken from intent extras, plus an
 * OK button that closes the screen. The content is inflated in initContents during super.onCreate,
 * before the extras are read. If either extra is missing or empty, the activity finishes without
 * binding the texts.
 */
package com.ixlevik.air.app.screens.push;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.uhooair.biz.R;

public class PushOfflineDeviceActivity extends BasePushActivity implements View.OnClickListener {
    private String message;
    private String title;

    @Override
    protected void initContents() {
        super.initContents();
        View.inflate(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme), R.layout.view_push_offline_device, this.contentsLayout);
        // btn_ok is found through the activity only after the notice layout has been inflated into
        // contentsLayout.
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ok) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.title = getIntent().getStringExtra("extra_title");
        this.message = getIntent().getStringExtra("extra_message");
        // The title is checked first; a missing or empty title or message finishes the activity.
        if (this.title == null || this.title.isEmpty()) {
            finish();
            return;
        }
        if (this.message == null || this.message.isEmpty()) {
            finish();
        } else {
            bindTexts();
        }
    }

    private void bindTexts() {
        ((TextView) findViewById(R.id.txt_title)).setText(this.title);
        ((TextView) findViewById(R.id.txt_message)).setText(this.message);
    }
}
