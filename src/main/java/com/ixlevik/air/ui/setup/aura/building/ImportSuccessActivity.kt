/*
 * Shows the import count as a plural string, clears auraDevicesCache as soon as the screen is
 * created and closes on Done.
 */
package com.ixlevik.air.ui.setup.aura.building

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.ixlevik.air.app.screens.base.BaseActivity
import com.uhooair.biz.R

/**
 * Tells the user how many Aura devices were imported ("extra_count") and ends the import.
 */
class ImportSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_success)

        val count = intent.getIntExtra("extra_count", 0)
        findViewById<TextView>(R.id.txt_import_success).text =
            resources.getQuantityString(R.plurals.import_success_count, count, count)
        uhooApp.sessionStore.auraDevicesCache.clear()
        findViewById<Button>(R.id.btn_done).setOnClickListener { finish() }
    }
}
