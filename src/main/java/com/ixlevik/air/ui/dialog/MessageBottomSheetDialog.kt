/*
 * Shows a bottom sheet with a toolbar, an optional title, a description and one or two buttons,
 * all taken from a BottomSheetModel passed through fragment arguments. newInstance stores the
 * model in the Bundle and onCreate reads it back. onViewCreated then binds the text and wires each
 * button to dismiss the sheet and then run its callback. The model must be present before the view
 * is created, since every binding step reads it.
 */
package com.ixlevik.air.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.ixlevik.air.databinding.BottomSheetMainBinding
import com.uhooair.biz.R
import java.io.Serializable

class MessageBottomSheetDialog : NoInternetBottomSheet() {

    private lateinit var binding: BottomSheetMainBinding

    private lateinit var bottomSheetModel: BottomSheetModel
    /**
     * The callbacks are marked transient, so Java serialization writes only the text fields, and a
     * copy restored from serialized form holds no actions. An empty secondaryBtnText hides the
     * second button.
     */
    class BottomSheetModel(val title: String?,
                           val desc: String,
                           val primaryBtnText: String,
                           @Transient val primaryBtnAction: () -> Unit,
                           val secondaryBtnText: String = "",
                           @Transient val secondaryBtnAction: () -> Unit = {},
                           val toolbarTitle: String = "",
                           @Transient val toolbarAction: () -> Unit = {}
    ) : Serializable


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // This is the same key that newInstance writes; the cast assumes the Bundle holds a
            // BottomSheetModel.
            bottomSheetModel = this.requireArguments().getSerializable("key_model") as BottomSheetModel
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_main, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.txtToolbarTitle.text = bottomSheetModel.toolbarTitle
        binding.toolbar.toolbar.setNavigationOnClickListener {
            // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss
            // throws once the host's state is saved; the callback runs after the dismiss is
            // requested.
            dismissAllowingStateLoss()
            bottomSheetModel.toolbarAction()
        }
        if (bottomSheetModel.title.isNullOrEmpty()) {
            binding.bottomSheetTitleTv.visibility = View.GONE
        } else {
            binding.bottomSheetTitleTv.visibility = View.VISIBLE
            binding.bottomSheetTitleTv.text = bottomSheetModel.title
        }
        binding.bottomSheetDescTv.text = bottomSheetModel.desc
        binding.bottomSheetMainBtn.text = bottomSheetModel.primaryBtnText
        binding.bottomSheetMainBtn.setOnClickListener {
            dismissAllowingStateLoss()
            bottomSheetModel.primaryBtnAction()
        }
        if (bottomSheetModel.secondaryBtnText.isEmpty()) {
            // INVISIBLE rather than GONE keeps the space the button takes up reserved in the
            // layout, unlike the title, which is removed entirely.
            binding.bottomSheetSecondaryBtn.visibility = View.INVISIBLE
        } else {
            binding.bottomSheetSecondaryBtn.visibility = View.VISIBLE
            binding.bottomSheetSecondaryBtn.text = bottomSheetModel.secondaryBtnText
            binding.bottomSheetSecondaryBtn.setOnClickListener {
                dismissAllowingStateLoss();
                bottomSheetModel.secondaryBtnAction();
            }
        }
    }

    companion object {
        val TAG: String = MessageBottomSheetDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(model: BottomSheetModel): MessageBottomSheetDialog {
            val myDialogFragment = MessageBottomSheetDialog()
            val args = Bundle()
            args.putSerializable("key_model", model)
            myDialogFragment.arguments = args
            return myDialogFragment
        }
    }
}
