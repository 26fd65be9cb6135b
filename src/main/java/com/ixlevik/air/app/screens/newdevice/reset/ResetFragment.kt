/*
 * Shows one of three steps of a device reset walkthrough, chosen by the page number in the
 * arguments. Each step sets the visibility of the description, the note and the negative button,
 * and the positive button label. It also sets the image: an animated GIF through Glide, or a
 * static drawable. It sets the title, and the description is built from formatted strings passed
 * through UiUtils.fromHtml. Both buttons hand navigation to the host, so the fragment must be
 * attached to a DeviceResetActivity.
 */
package com.ixlevik.air.app.screens.newdevice.reset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixlevik.air.app.screens.base.BaseFragment
import com.ixlevik.air.databinding.FragmentDeviceResetBinding
import com.ixlevik.air.util.UiUtils
import com.uhooair.biz.R
import java.util.Locale

class ResetFragment : BaseFragment() {
    /**
     * Defaults to 0, the intro step, when no arguments are given.
     */
    private var page = 0
    private lateinit var binding: FragmentDeviceResetBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            page = requireArguments().getInt("key_page")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding must exist before onViewCreated calls setupButtons, which reads it.
        binding = FragmentDeviceResetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
    }

    /**
     * A page outside 0 to 2 matches no branch and leaves the layout defaults, but both buttons are
     * still wired.
     */
    fun setupButtons() {
        when (page) {
            0 -> showIntroStep()
            1 -> showGreenBlinkStep()
            2 -> showGifStep()
        }
        // The positive button always advances. The negative button goes back to the start and is
        // only visible on the last step.
        binding.btnPositive.setOnClickListener { v: View ->
            (activity as DeviceResetActivity).goToNextPage()
        }
        binding.btnNegative.setOnClickListener { v: View ->
            (activity as DeviceResetActivity).goToFirstPage()
        }
    }

    private fun showIntroStep() {
        binding.txtResetDesc.visibility = View.GONE
        binding.txtResetNote.visibility = View.GONE
        binding.btnNegative.visibility = View.GONE
        binding.btnPositive.text = getString(R.string.next)

        // show gif image
        val gif = Glide
            .with(this).asGif().load(R.drawable.gif_reset_uhoo)
        // The placeholder is the same GIF resource, shown until Glide finishes loading it into
        // imgReset.
        gif.apply(
            RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.gif_reset_uhoo)
        ).into(binding.imgReset)

        // set title
        binding.txtResetTitle.text = getString(R.string.newdev_reset1_title)
    }

    private fun showGreenBlinkStep() {
        binding.txtResetDesc.visibility = View.VISIBLE
        binding.txtResetNote.visibility = View.VISIBLE
        binding.btnNegative.visibility = View.GONE
        binding.btnPositive.text = getString(R.string.next)

        // hide gif image
        binding.imgReset.setImageResource(R.drawable.img_newdev_reset)

        // set desc
        binding.txtResetTitle.text = getString(R.string.newdev_reset2_title)
        // Title-cases the phrase before coloring it, so "abc def" becomes "Abc Def". The blue
        // phrase below is colored without this step.
        val greenText = formatWords(getString(R.string.blinking_green))
        val greenColor = UiUtils.colorText(
            greenText, ContextCompat
                .getColor(requireContext(), R.color.uHooLedGreen)
        )
        val blinkBlue = getString(
            R.string.newdev_reset2_detail_blue, UiUtils.colorText(
                getString(R.string.solid_blue_light), ContextCompat
                    .getColor(requireContext(), R.color.uHooLedBlue)
            )
        )
        val blinkGreen = getString(R.string.newdev_reset2_detail_green, greenColor)
        // The blue instruction comes first and the green one second, joined before the whole text
        // goes through fromHtml.
        val text = "$blinkBlue\n$blinkGreen"
        binding.txtResetDesc.text = UiUtils.fromHtml(text)
    }

    private fun showGifStep() {
        binding.txtResetDesc.visibility = View.VISIBLE
        binding.txtResetNote.visibility = View.VISIBLE
        binding.btnNegative.visibility = View.VISIBLE
        binding.btnPositive.text = getString(R.string.done)

        // show gif image
        val gif = Glide
            .with(this).asGif().load(R.drawable.gif_reset_uhoo)
        gif.apply(
            RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.gif_reset_uhoo)
        ).into(binding.imgReset)

        // set desc
        binding.txtResetTitle.text = getString(R.string.newdev_reset3_title)
        // The last step's description holds one colored phrase inserted into its format string.
        val detailText = getString(
            R.string.newdev_reset3_detail, UiUtils.colorText(
                getString(R.string.solid_blue), ContextCompat
                    .getColor(requireContext(), R.color.uHooLedBlue)
            )
        )
        binding.txtResetDesc.text = UiUtils.fromHtml(detailText)
    }

    // applies a per-word transform with the default locale, keeping single spaces between words
    private fun formatWords(text: String): String {
        // Splitting on a single space turns a double space into an empty word, which passes
        // through unchanged, so "a  b" becomes "A  B". The first character is title-cased with the
        // device's default locale.
        return text.split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(forPage: Int): ResetFragment {
            val bundle = Bundle()
            // Written under "key_page", the same key onCreate reads. Valid values are 0, 1 and 2.
            bundle.putInt("key_page", forPage)
            val fragment = ResetFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
