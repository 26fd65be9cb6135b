/*
 * Collects a new building's name, address, latitude and longitude, saves it through
 * BuildingViewModel, then opens the building's details screen. The form has two modes, switched by
 * the checked flag. When it is false, the fields are filled from a Places autocomplete pick and
 * the manual fields stay disabled. When it is true, the user types the values and the coordinates
 * are range-checked. onCreate sets the binding and Places, then setupViews injects the factory,
 * creates the view model and registers the observers. Saving stores the building and calls
 * addBuilding. A non-empty buildingName then triggers loadBuildings, and the buildings observer
 * finishes this screen.
 */
package com.ixlevik.air.ui.setup.aura.building

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.ixlevik.air.data.remote.models.Building
import com.ixlevik.air.databinding.BuildingDetailsBinding
import com.ixlevik.air.device.viewmodel.BuildingViewModel
import com.uhooair.biz.R

class AddNewBuildingActivity : BaseActivity(), NetworkStateLiveData.NoInternetListener {

    /**
     * Filled by the Dagger injection in setupViews, which must run before the ViewModelProvider
     * call reads it, or lateinit access throws.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var viewModel: BuildingViewModel
    private lateinit var binding: BuildingDetailsBinding
    /**
     * Stays null until Save is pressed, so the buildingName and buildings observers ignore any
     * updates that arrive before a save.
     */
    private var building: Building? = null
    private lateinit var autocompleteFragment: AutocompleteSupportFragment
    private lateinit var autocompleteEditText: EditText
    /**
     * False means autocomplete mode with the address and coordinate fields disabled, and true
     * means manual entry with buildingNameEt shown.
     */
    private var checked = false

    override fun onNoInternetDismissed(requestCode: Int) {}

    override fun onSettingsClicked(requestCode: Int) {}

    private fun observeViewModel() {
        viewModel.loading.observe(this) { loading ->
            binding.loader.visibility = if (loading) View.VISIBLE else View.GONE
        }

        viewModel.error.observe(this) { hasError ->
            if (hasError) {
                // The !! throws if action holds no value at the moment error turns true.
                showSnackbarWithCallback(viewModel.action.value!!, binding.loader, this)
            } else {
                dismissSnackbar()
            }
        }

        // Only the loader is hidden here; the message itself is not displayed by this screen.
        viewModel.errorMessage.observe(this) {
            binding.loader.visibility = View.GONE
        }

        // Updates are ignored until a building has been saved.
        viewModel.buildings.observe(this) { buildingList ->
            building?.let { building ->
                val newBuildingName = building.buildingName
                finish()

                val intent = Intent(this, DeviceDetailsActivity::class.java)
                // The list entry matches by name, so for a saved "Office A" the first list item
                // named "Office A" is passed on; if none matches, the locally built object is sent
                // instead.
                val updatedBuilding = buildingList.find { it.buildingName == newBuildingName} ?: building
                intent.putExtra("extra_building", updatedBuilding)
                startActivity(intent)
            }
        }

        // Fires only after a save, and the reload it requests is what reaches the buildings
        // observer and moves on to the details screen.
        viewModel.buildingName.observe(this) { name ->
           if(name.isNotEmpty() && building != null) {
               // Refresh the building list
               viewModel.loadBuildings()
          }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.menu_close)

        binding.toolbar.txtToolbarTitle.text = getString(R.string.add_new_building)
    }

    private fun setupViews() {
        // The cast throws if the layout has no fragment with this id or it is of another type.
        autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment

        // Only these fields are requested, so the name, address and latLng read in onPlaceSelected
        // are the ones returned for the picked place.
        autocompleteFragment.setPlaceFields(
            listOf(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )
        )

        autocompleteFragment.setHint("")


        // Hide the default search button using findViewById
        val searchButton = autocompleteFragment.view?.findViewById<View>(R.id.places_autocomplete_search_button)
        searchButton?.visibility = View.GONE

        autocompleteFragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {

            override fun onPlaceSelected(place: Place) {

                // Fill the form from the selected place
                binding.buildingNameEtBase.setText(place.name)
                // Both name fields are filled, so Save finds a name whichever mode is active.
                binding.buildingNameEt.setText(place.name)
                binding.addressEt.setText(place.address)
                binding.latitudeEt.setText(place.latLng?.latitude.toString())
                binding.longitudeEt.setText(place.latLng?.longitude.toString())
                // Programmatic setText also runs the field watchers, but the button state is
                // refreshed once more after all four fields are set.
                updateSaveButtonState()
            }

            override fun onError(status: Status) {
                Toast.makeText(this@AddNewBuildingActivity, "Unable to get Place Details \n${status}", Toast.LENGTH_LONG).show()
            }
        })


        // Set the text size of the search input
        autocompleteEditText = autocompleteFragment.view!!.findViewById(R.id.places_autocomplete_search_input)
        autocompleteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0F)

        autocompleteFragment.view?.findViewById<View>(R.id.places_autocomplete_clear_button)?.apply {

            // Hides the clear button, then empties the search text and every form field, which
            // also disables Save.
            setOnClickListener {
                visibility = View.GONE
                autocompleteEditText.setText("")// Clear the autocomplete view
                clearFields()
            }

        }

        binding.autoFillImg.setOnClickListener {
            // Flipping the mode wipes all fields, so values from one mode never carry into the
            // other before the enabled states are reapplied.
            checked = !checked
            clearFields()
            updateFieldStates()
        }

        // Text changed listeners
        binding.buildingNameEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Mirrors the typed name into the base field; the base field has no watcher here,
                // so this cannot loop back.
                binding.buildingNameEtBase.setText(binding.buildingNameEt.text)
                updateSaveButtonState()
            }
        })

        binding.addressEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                updateSaveButtonState()
            }
        })

        binding.latitudeEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Only manual entries are range-checked, and empty text is skipped, so clearing a
                // field does not raise its error label.
                if (checked && editable.toString().isNotEmpty()) {
                    validateCoordinate(binding.latitudeEt, -90.0f, 90.0f)
                }
                updateSaveButtonState()
            }
        })

        binding.longitudeEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (checked && editable.toString().isNotEmpty()) {
                    validateCoordinate(binding.longitudeEt, -180.0f, 180.0f)
                }
                updateSaveButtonState()
            }
        })

        // Save button click listener
        binding.saveBtn.setOnClickListener {
            // Manual mode reads the visible name field, and autocomplete mode reads the base field
            // filled from the place.
            val buildingName = (if (checked) binding.buildingNameEt.text else binding.buildingNameEtBase.text).toString()
            val address = binding.addressEt.text.toString()
            val latitude = binding.latitudeEt.text.toString()
            val longitude = binding.longitudeEt.text.toString()

            // Keeping the building in the field is what lets the observers act after the view
            // model responds.
            building = Building (buildingName = buildingName, address = address, latitude = latitude, longitude = longitude)
            viewModel.addBuilding(building!!)
        }

        dagger.android.AndroidInjection.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(
            BuildingViewModel::class.java
        )

        // All fields start empty and checked is false, so Save starts disabled, the manual fields
        // are disabled and buildingNameEt is hidden.
        updateSaveButtonState()
        updateFieldStates()
        // Observers are registered only after viewModel has been assigned on the lines above.
        observeViewModel()
    }

    private fun clearFields() {
        binding.buildingNameEtBase.setText("")
        binding.buildingNameEt.setText("")
        autocompleteEditText.setText("")
        binding.addressEt.setText("")
        binding.latitudeEt.setText("")
        binding.longitudeEt.setText("")
        // Error labels are hidden too, since there is no longer any value for them to refer to.
        binding.latitudeErrorTv.visibility = View.GONE
        binding.longitudeErrorTv.visibility = View.GONE
    }

    private fun updateFieldStates() {
        binding.autoFillImg.setImageResource(if (checked) R.drawable.ic_checkbox_on else R.drawable.ic_checkbox_off)
        binding.buildingNameEt.visibility = if (checked) View.VISIBLE else View.GONE
        binding.addressEt.isEnabled = checked
        binding.latitudeEt.isEnabled = checked
        binding.longitudeEt.isEnabled = checked
    }

    private fun updateSaveButtonState() {
        // Save is enabled only when the name for the current mode, the address and both
        // coordinates are non-empty. For example, in manual mode, a name, an address and a
        // latitude with an empty longitude leave it disabled.
        binding.saveBtn.isEnabled = (if (checked) binding.buildingNameEt.text.toString().isNotEmpty() else binding.buildingNameEtBase.text.toString().isNotEmpty())
                && binding.addressEt.text.toString().isNotEmpty()
                && binding.latitudeEt.text.toString().isNotEmpty()
                && binding.longitudeEt.text.toString().isNotEmpty()
    }

    /**
     * Parses the text as a Float. For latitude, "95" is outside -90..90, so the text is cleared
     * and the error label shown, while "45" hides the label. Clearing re-runs the watcher with
     * empty text, which skips validation, so the label stays visible. Text that fails to parse,
     * such as "-", keeps its content and shows the label.
     */
    private fun validateCoordinate(editText: EditText, min: Float, max: Float) {
        try {
            val value = editText.text.toString().toFloat()
            val isInvalid = value !in min..max
            if (isInvalid) {
                editText.setText("")
            }

            // The EditText passed in decides which error label to update, so only the latitude and
            // longitude fields are expected here.
            if(editText == binding.latitudeEt) {
                binding.latitudeErrorTv.visibility = if(isInvalid) View.VISIBLE else View.GONE
            } else {
                binding.longitudeErrorTv.visibility = if(isInvalid) View.VISIBLE else View.GONE
            }
        } catch (e: NumberFormatException) {
            if(editText == binding.latitudeEt) {
                binding.latitudeErrorTv.visibility = View.VISIBLE
            } else {
                binding.longitudeErrorTv.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setupToolbar and setupViews touch its views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_new_building)
        // Initializes the Places client only once, because the check skips the call when it has
        // already run.
        if (!Places.isInitialized()) {
            Places.initialize(applicationContext, getString(R.string.google_places_auto_key))
        }

        setupToolbar()
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's close icon acts like the back action and reports the item as
                // handled.
                super.onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }
}
