/*
 * Shows a detail screen for one device's virus index, built from a device and its sensor data
 * passed as intent extras. If either extra is missing the screen closes. Otherwise populate draws
 * three parts in order: the current score and its level, one highlighted bar per level, and the
 * sensor list with suggestions. The device and sensor-data fields are set once in onCreate and
 * then read by the binders with !!, so the binders must only run after the null check there. The
 * toolbar's home item and a "more" button are the only interactive parts.
 */
package com.ixlevik.air.ui.main.index

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.ixlevik.air.api.model.Sensor
import com.ixlevik.air.api.model.VirusIndex
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.widget.VirusIndexRange
import com.ixlevik.air.data.remote.models.DeviceData
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.data.remote.models.Score
import com.ixlevik.air.data.remote.models.SensorV2
import com.ixlevik.air.util.UiUtils
import com.uhooair.biz.R

import java.util.Locale

class VirusIndexActivity : BaseActivity(), View.OnClickListener {

    companion object

    /**
     * The order of this array sets the order in which sensor views are filled and, when all
     * readings are in range, the order of the optimal list. Each type needs a view id
     * "view_sensor_<code>" and a string "range_ideal_<code>_desc", because both are looked up by
     * name.
     */
    private val sensorTypes =
        arrayOf(Sensor.Type.TEMP, Sensor.Type.HUMIDITY, Sensor.Type.DUST, Sensor.Type.CO2, Sensor.Type.NO2)

    /**
     * Both fields are filled only from the launching intent in onCreate and are non-null whenever
     * populate runs.
     */
    private var sensorData: DeviceData? = null
    private var device: DeviceV2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index_virus_info)
        // The nullable cast yields null when the extra is absent, which sends the screen to finish
        // below.
        device = intent.getSerializableExtra("extra_device") as DeviceV2?
        sensorData = intent.getSerializableExtra("extra_sensor_data") as DeviceData?
        if (device != null && sensorData != null) {
            setupToolbar()
            populate()
        } else {
            // Nothing is bound, so a screen opened without both extras closes without drawing
            // anything.
            finish()
        }
    }

    private fun bindCurrentIndex() {
        // Takes the first score entry whose type matches the virus code. A missing score list or a
        // missing virus entry both give 0, which is then mapped to a level like any other score.
        val score = sensorData?.scores?.firstOrNull { it.type == Score.ScoreType.VIRUS.code }?.value ?: 0
        val level = VirusIndex.Level.get(score.toFloat())

        // current index ranges
        val ranges = VirusIndex.Level.values().map { range ->
            VirusIndexRange.Range(
                range.min,
                range.max,
                ContextCompat.getColor(applicationContext, range.colorRes)
            )
        }.toTypedArray()
        val currentRangesView = findViewById<VirusIndexRange>(R.id.range_index_all_current)
        // The small bar gets the actual score plus every level's range in its own color, unlike
        // the other bars, which pass -1.
        currentRangesView.setRanges(score, *ranges)

        // current index
        val indexCurrentView = findViewById<View>(R.id.view_index_current)
        // The score block is reused here as a plain display: it is made non-clickable, and its
        // label has all compound drawables removed.
        val scoreView = indexCurrentView.findViewById<View>(R.id.view_virus_index)
        scoreView.isClickable = false
        indexCurrentView.findViewById<TextView>(R.id.lbl_virus_index).setText(R.string.virus_current_label)
        indexCurrentView.findViewById<TextView>(R.id.lbl_virus_index).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        indexCurrentView.findViewById<TextView>(R.id.txt_virus_score).text = score.toString()
        // The score is shown out of ten, so a score of 6 reads as "6" followed by "/10", with both
        // parts in the level's text color.
        indexCurrentView.findViewById<TextView>(R.id.txt_virus_max).text = "/10"
        indexCurrentView.findViewById<TextView>(R.id.txt_virus_level).text =
            getString(level.nameLabelRes).uppercase(Locale.getDefault())
        indexCurrentView.findViewById<TextView>(R.id.txt_virus_score).setTextColor(
              ContextCompat.getColor(applicationContext, level.textColorRes)
          )
          indexCurrentView.findViewById<TextView>(R.id.txt_virus_max).setTextColor(
              ContextCompat.getColor(applicationContext, level.textColorRes)
          )

        // SRC_ATOP keeps the background drawable's shape but paints it in the level color, so the
        // level badge takes the color of the current band.
        indexCurrentView.findViewById<View>(R.id.txt_virus_level)
            .background
            .setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(applicationContext, level.colorRes),
                    PorterDuff.Mode.SRC_ATOP
                )
            )

        // big range bar
        val fullRanges = VirusIndex.Level.values().map { range ->
            VirusIndexRange.Range(
                level == range,
                range.min,
                range.max,
                if (level == range) ContextCompat.getColor(applicationContext, range.colorRes) else Color.TRANSPARENT
            )
        }.toTypedArray()
        val currentFullRangesView = findViewById<VirusIndexRange>(R.id.range_index_current)
        // Only the current level's range is flagged and colored. The other ranges are transparent,
        // so this bar shows just the band the score falls in.
        currentFullRangesView.setRanges(-1, *fullRanges)

        // The level name is lowercased before being passed to UiUtils.capitalize, so an upper-case
        // label is not shown in all caps here.
        findViewById<TextView>(R.id.txt_index_current).text =
            UiUtils.capitalize(getString(level.nameLabelRes).lowercase(Locale.getDefault()))
        // The description string is found by name from the level. For example, a level named
        // SEVERE needs a string "virus_severe_desc".
        findViewById<TextView>(R.id.txt_index_current_desc).setText(
            resources.getIdentifier(
                "virus_${level.name.lowercase()}_desc",
                "string",
                packageName
            )
        )
    }

    /**
     * Draws one bar for each level. Each bar holds all ranges, but only its own level is flagged
     * and colored. The bar is bound to the view found by name, for example "range_index_mild" for
     * MILD.
     */
    private fun bindRangeBars() {
        VirusIndex.Level.values().forEach { rangeLevel ->
            val levelRanges = VirusIndex.Level.values().map { range ->
                VirusIndexRange.Range(
                    rangeLevel == range,
                    range.min,
                    range.max,
                    if (rangeLevel == range) ContextCompat.getColor(applicationContext, range.colorRes) else Color.TRANSPARENT
                )
            }.toTypedArray()
            val rangesView =
                findViewById<VirusIndexRange>(resources.getIdentifier("range_index_${rangeLevel.name.lowercase()}", "id", packageName))
            rangesView.setRanges(-1, *levelRanges)
        }
    }

    /**
     * For each sensor type, fills the sensor's icon, optimum-range label and description, then
     * compares its reading with that range. Out-of-range readings go into levelSensors, and their
     * advice strings go into suggestions. The two lists differ in length, because one reading can
     * add up to three suggestions.
     */
    private fun bindSensorsAndSuggestions() {
        val settings = uhooApp.sessionStore.remoteUserSettings
        val levelSensors = ArrayList<SensorV2>()
        val suggestions = ArrayList<Int>()
        sensorTypes.forEach { sensorType ->
            val sensorView = findViewById<View>(resources.getIdentifier("view_sensor_${sensorType.code}", "id", packageName))
            val sensorIcon = sensorView.findViewById<ImageView>(R.id.ic_sensor)
            sensorIcon.setImageResource(sensorType.getMediumIconRes(applicationContext))
            val desc = getString(
                resources.getIdentifier(
                    "range_ideal_${sensorType.code}_desc",
                    "string",
                    packageName
                )
            )
            // The range depends on the user's sensor settings. A min of -1 marks a range with only
            // an upper bound, which is shown with the "less than" text. For example, min -1 and
            // max 1000 produce one value, "1000" plus the unit.
            val factor = VirusIndex.SensorFactor.get(sensorType, settings.getSensorSettings(sensorType))
            val factorLabel = if (factor.min == -1) getString(R.string.optimum_range_less_than, factor.max.toString() + settings.getSensorUnit(sensorType.code))
            else getString(
                R.string.optimum_range_from_to,
                factor.min.toString() + settings.getSensorUnit(sensorType.code),
                factor.max.toString() + settings.getSensorUnit(sensorType.code)
            )
            sensorView.findViewById<TextView>(R.id.txt_sensor).text =
                getString(sensorType.getFullNameRes(applicationContext)) + " - " + factorLabel
            sensorView.findViewById<TextView>(R.id.txt_description).text = desc

            // Set device name
            findViewById<TextView>(R.id.txt_device).text = device!!.name.uppercase(Locale.getDefault())

            // find if the sensor value is off range
            val v = sensorData!!.sensorValues.firstOrNull { it.sensorType == sensorType.code }
            if (v != null) {
                // The value is truncated toward zero before comparing, so 25.9 is compared as 25.
                // A value equal to max counts as above the range, while a value below min counts
                // as below it.
                val iV = v.value.toInt()
                when (sensorType) {
                    Sensor.Type.TEMP -> {
                        if (iV >= factor.max) {
                            levelSensors.add(v)
                            suggestions.add(R.string.action_temp_above_desc)
                        } else if (iV < factor.min) {
                            levelSensors.add(v)
                            suggestions.add(R.string.action_temp_below_desc)
                        }
                    }
                    Sensor.Type.HUMIDITY -> {
                        if (iV >= factor.max) {
                            levelSensors.add(v)
                            suggestions.add(R.string.action_humidity_above_desc1)
                            suggestions.add(R.string.action_humidity_above_desc2)
                        } else if (iV < factor.min) {
                            levelSensors.add(v)
                            suggestions.add(R.string.action_humidity_below_desc1)
                            suggestions.add(R.string.action_humidity_below_desc2)
                        }
                    }
                    // Dust, CO2 and NO2 are only checked against their upper bound.
                    Sensor.Type.DUST -> {
                        if (iV >= factor.max) {
                            levelSensors.add(v)
                            suggestions.add(R.string.action_dust_above_desc1)
                            suggestions.add(R.string.action_dust_above_desc2)
                            suggestions.add(R.string.action_dust_above_desc3)
                        }
                    }
                    Sensor.Type.CO2 -> {
                        if (iV >= factor.max) {
                            levelSensors.add(v)
                            suggestions.add(R.string.action_co2_above_desc1)
                            suggestions.add(R.string.action_co2_above_desc2)
                        }
                    }
                    Sensor.Type.NO2 -> {
                        if (iV >= factor.max) {
                            levelSensors.add(v)
                            suggestions.add(R.string.action_no2_above_desc1)
                            suggestions.add(R.string.action_no2_above_desc2)
                        }
                    }
                    else -> Unit
                }
            }
        }
        val optimalSensorsView = findViewById<ViewGroup>(R.id.view_optimal_content)
        // The container is cleared first, so binding again replaces the rows instead of adding
        // more.
        optimalSensorsView.removeAllViews()
        // all ranges are ok set optimal values
        val textColor: Int
        // When no reading is out of range, the suggestions section is hidden and the list is
        // refilled with every present reading, shown in green as optimal. Otherwise only the
        // out-of-range readings are listed, in red, with their suggestions in the order they were
        // collected.
        if (levelSensors.isEmpty()) {
            findViewById<View>(R.id.view_suggestions).visibility = View.GONE
            findViewById<TextView>(R.id.txt_optimal).setText(R.string.optimalrange_green)
            sensorTypes.forEach { sensorType ->
                val v = sensorData?.sensorValues?.firstOrNull { it.sensorType == sensorType.code }
                if (v != null) {
                    levelSensors.add(v)
                }
            }
            textColor = ContextCompat.getColor(applicationContext, R.color.levelGreenText)
        } else {
            findViewById<View>(R.id.view_suggestions).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_optimal).setText(R.string.virus_outofrange_desc)
            textColor = ContextCompat.getColor(applicationContext, R.color.levelRedText)
            // action steps
            val actionsView = findViewById<ViewGroup>(R.id.view_suggestions_content)
            actionsView.removeAllViews()
            suggestions.forEach { action ->
                val view = LayoutInflater.from(applicationContext).inflate(R.layout.item_index_virus_suggestion, null) as TextView
                view.setText(action)
                actionsView.addView(view)
            }
        }

        // The range is looked up again from the reading's own type code, so each row's optimum
        // text matches the labels above.
        levelSensors.forEach { sensor ->
            val factor = VirusIndex.SensorFactor.get(sensor.sensorType, settings.getSensorSettings(sensor.sensorType))
            val view = LayoutInflater.from(applicationContext).inflate(R.layout.item_index_virus_sensor_optimal, null)
            val icon = view.findViewById<ImageView>(R.id.ic_sensor)
            icon.setImageResource(sensor.getIconRes(applicationContext))
            // The value and the unit both come from the user settings, so the displayed figure and
            // its unit follow the same setting.
            view.findViewById<TextView>(R.id.txt_value).text = settings.getFormattedValue(sensor.sensorType, sensor.value)
            view.findViewById<TextView>(R.id.txt_unit).text = settings.getSensorUnit(sensor.sensorType)
            view.findViewById<TextView>(R.id.txt_sensor).setText(sensor.getNameRes(applicationContext))
            view.findViewById<TextView>(R.id.txt_optimum_range).text = if (factor.min == -1) getString(
                R.string.optimum_range_less_than,
                factor.max.toString() + settings.getSensorUnit(sensor.sensorType)
            ) else getString(
                R.string.optimum_range_from_to,
                factor.min.toString() + settings.getSensorUnit(sensor.sensorType),
                factor.max.toString() + settings.getSensorUnit(sensor.sensorType)
            )
            view.findViewById<TextView>(R.id.txt_value).setTextColor(textColor)
            view.findViewById<TextView>(R.id.txt_unit).setTextColor(textColor)
            optimalSensorsView.addView(view)
        }
    }

    /**
     * The close icon stands in for the up arrow. Pressing it is handled in onOptionsItemSelected.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // set up the toolbar
        supportActionBar?.setHomeAsUpIndicator(R.drawable.menu_close)
        findViewById<View>(R.id.appbar).setBackgroundResource(R.color.colorBackground)
        supportActionBar?.setTitle(R.string.virus_info_header)
    }

    /**
     * Must run only after device and sensorData are set. After the three binders, it sets the four
     * level captions in the same lowercase-then-capitalize form used for the current level.
     */
    private fun populate() {
        bindCurrentIndex()
        bindRangeBars()
        bindSensorsAndSuggestions()
        findViewById<TextView>(R.id.txt_good).text =
            UiUtils.capitalize(getString(VirusIndex.Level.GOOD.nameLabelRes).lowercase(Locale.getDefault()))
        findViewById<TextView>(R.id.txt_mild).text =
            UiUtils.capitalize(getString(VirusIndex.Level.MILD.nameLabelRes).lowercase(Locale.getDefault()))
        findViewById<TextView>(R.id.txt_bad).text =
            UiUtils.capitalize(getString(VirusIndex.Level.BAD.nameLabelRes).lowercase(Locale.getDefault()))
        findViewById<TextView>(R.id.txt_severe).text =
            UiUtils.capitalize(getString(VirusIndex.Level.SEVERE.nameLabelRes).lowercase(Locale.getDefault()))

        val btnMore = findViewById<Button>(R.id.btn_more)
        // The button's own text is passed through UiUtils.underline and UiUtils.fromHtml and then
        // set back, so the button keeps its text from the layout.
        btnMore.text = UiUtils.fromHtml(UiUtils.underline(btnMore.text.toString()))
        btnMore.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Only the "more" button is handled here. It opens a document in an external viewer
        // through an ACTION_VIEW intent.
        if (view.id == R.id.btn_more) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://docs.google.com/gview?url=https://airmonitor.example/wp-content/themes/woocommerce-theme/etc/Virus-White-Paper.pdf")
                )
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home item behaves like the back button. Returning true marks the event as
            // handled.
            android.R.id.home -> {
                onBackPressed(); true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
