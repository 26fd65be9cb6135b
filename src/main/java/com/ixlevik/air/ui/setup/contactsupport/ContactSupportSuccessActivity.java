/*
 * Shows the confirmation screen after a support request is sent. Tapping the close button hands
 * RESULT_OK with an empty Intent back to the launching activity and closes this one. The options
 * menu reuses the new-device menu with its help entry hidden.
 */
package com.ixlevik.air.ui.setup.contactsupport;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.databinding.InfoDialogBindingBase;
import com.uhooair.biz.R;

public final class ContactSupportSuccessActivity extends BaseActivity implements View.OnClickListener {
    private InfoDialogBindingBase binding;

    @Override
    public void onClick(View v) {
        // The caller only learns that the screen was closed normally; the Intent carries no
        // extras.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = (InfoDialogBindingBase) DataBindingUtil.setContentView(this, R.layout.modal_contact_support_success);
        binding.closeButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_device, menu);
        if (menu != null) {
            MenuItem menuItemHelp = menu.findItem(R.id.action_help);
            menuItemHelp.setVisible(false);
        }
        return true;
    }
}
