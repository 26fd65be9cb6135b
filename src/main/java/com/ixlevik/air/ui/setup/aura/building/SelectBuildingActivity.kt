/*
 * Loads the user's buildings through BuildingViewModel and shows them as a single-choice list; the
 * activity keeps the list and the chosen building, and the inner adapter reads both. A tap marks
 * one building and enables Next, a reload keeps the choice only if its id is still present, and
 * Next finishes this screen and starts DeviceDetailsActivity with the building. No-internet
 * prompts either open Wi-Fi settings or reload.
 */
package com.ixlevik.air.ui.setup.aura.building

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.ixlevik.air.data.remote.models.Building
import com.ixlevik.air.databinding.BuildingListFragmentBinding
import com.ixlevik.air.device.viewmodel.BuildingViewModel
import com.uhooair.biz.R
import dagger.android.AndroidInjection

/**
 * Picks the building that the scanned Aura devices go into. "Add new building" opens
 * AddNewBuildingActivity; "Next" hands the chosen building to DeviceDetailsActivity.
 */
class SelectBuildingActivity : BaseActivity(), NetworkStateLiveData.NoInternetListener {

    /**
     * Filled by AndroidInjection.inject in onCreate; being lateinit, a read before that throws.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var viewModel: BuildingViewModel
    private lateinit var binding: BuildingListFragmentBinding
    private val buildings = ArrayList<Building>()
    /**
     * Null until a row is tapped; Next stays disabled while it is null.
     */
    private var selected: Building? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_select_building)
        binding.toolbarBinding.txtToolbarTitle.setText(R.string.select_building)
        binding.bldgRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.bldgRecyclerView.adapter = BuildingAdapter()
        binding.nextBtn.isEnabled = false

        binding.addNewBldgBtn.setOnClickListener {
            startActivity(Intent(this, AddNewBuildingActivity::class.java))
        }
        binding.nextBtn.setOnClickListener {
            selected?.let { building ->
                finish()
                val intent = Intent(this, DeviceDetailsActivity::class.java)
                intent.putExtra("extra_building", building)
                startActivity(intent)
            }
        }

        AndroidInjection.inject(this)
        // Must come after inject, as building the provider reads viewModelFactory.
        viewModel = ViewModelProvider(this, viewModelFactory).get(BuildingViewModel::class.java)
        observeViewModel()
        viewModel.loadBuildings()
    }

    private fun observeViewModel() {
        viewModel.loading.observe(this) { loading ->
            binding.loader.visibility = if (loading) View.VISIBLE else View.GONE
        }
        viewModel.error.observe(this) { hasError ->
            if (hasError) {
                // viewModel.action must hold a value whenever error turns true, since !! throws on
                // null.
                showSnackbarWithCallback(viewModel.action.value!!, binding.loader, this)
            } else {
                dismissSnackbar()
            }
        }
        viewModel.buildings.observe(this) { list ->
            buildings.clear()
            buildings.addAll(list)
            // The choice is looked up again by id in the new list: selected id 7 with 7 still
            // loaded keeps it, now as the new object, so the equality check in the rows matches;
            // without 7 it becomes null and Next is disabled.
            selected = buildings.find { it.buildingId == selected?.buildingId }
            binding.nextBtn.isEnabled = selected != null
            binding.bldgRecyclerView.adapter?.notifyDataSetChanged()
        }
    }

    override fun onSettingsClicked(requestCode: Int) {
        NetworkStateLiveData.openWifiSettings(java.lang.ref.WeakReference(this))
    }

    override fun onNoInternetDismissed(requestCode: Int) {
        viewModel.loadBuildings()
    }

    private inner class BuildingAdapter : RecyclerView.Adapter<BuildingAdapter.BuildingHolder>() {

        inner class BuildingHolder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuildingHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView
            return BuildingHolder(view)
        }

        override fun onBindViewHolder(holder: BuildingHolder, position: Int) {
            val building = buildings[position]
            holder.view.text = building.buildingName
            holder.view.isChecked = building == selected
            holder.view.setOnClickListener {
                selected = building
                binding.nextBtn.isEnabled = true
                // Rebinds every row so the previously checked row is unchecked.
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int = buildings.size
    }
}
