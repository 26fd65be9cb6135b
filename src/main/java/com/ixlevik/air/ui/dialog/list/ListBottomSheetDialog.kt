/*
 * Shows a bottom sheet with a titled toolbar and a list of strings, and reports the user's choice
 * through callbacks carried in a serializable model. newInstance stores the model in the fragment
 * arguments and onCreate reads it back. onViewCreated wires the toolbar and gives
 * BottomSheetListAdapter the list, the selected index and this dialog, so selectItem can be
 * reached from there.
 */
package com.ixlevik.air.ui.dialog.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.ixlevik.air.databinding.ToolbarRecyclerBinding
import com.ixlevik.air.ui.dialog.NoInternetBottomSheet
import com.uhooair.biz.R
import java.io.Serializable

class ListBottomSheetDialog : NoInternetBottomSheet() {
    private lateinit var binding: ToolbarRecyclerBinding
    private lateinit var model: ListBottomSheetModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The model is only assigned when arguments exist, so the dialog must be built through
        // newInstance; otherwise the first read of model in onViewCreated throws because the
        // lateinit property was never set.
        if (arguments != null) {
            model = requireArguments().getSerializable("key_model") as ListBottomSheetModel
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_list, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.txtToolbarTitle.text = model.toolbarTitle
        binding.toolbar.toolbar.setNavigationOnClickListener {
            dismissAllowingStateLoss()
            model.toolbarAction()
        }

        val adapter = BottomSheetListAdapter(requireContext(), this, model.list, model.selectedIndex)
        binding.recyclerView.adapter = adapter
    }

    /**
     * Dismisses the sheet, then passes the position, an index into model.list, to the model's
     * onItemSelected callback.
     */
    fun selectItem(position: Int) {
        dismissAllowingStateLoss()
        model.onItemSelected(position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class ListBottomSheetModel(val list: List<String>,
                               val selectedIndex: Int = -1,
                               @Transient val onItemSelected: (Int) -> Unit,
                               val toolbarTitle: String = "",
                               @Transient val toolbarAction: () -> Unit = {}) : Serializable

    companion object {
        val TAG = ListBottomSheetDialog::class.java.simpleName

        fun newInstance(model: ListBottomSheetModel): ListBottomSheetDialog {
            val args = Bundle()
            args.putSerializable("key_model", model)
            val instance = ListBottomSheetDialog()
            instance.arguments = args
            return instance
        }
    }
}
