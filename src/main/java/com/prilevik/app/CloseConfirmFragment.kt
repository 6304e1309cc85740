/*
 * Shows a borderless, title-less confirmation dialog 320 dp wide with close and cancel buttons.
 * onAttach takes the listener from the host activity, or else from the parent fragment, and throws
 * if neither implements it; button clicks, cancellation and dismissal then report to that
 * listener. Close only notifies the listener and leaves the dialog open, while cancel notifies it
 * and then dismisses.
 */
package com.prilevik.app

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.prilevik.app.databinding.FragmentCloseConfirmBinding

class CloseConfirmFragment : DialogFragment() {
    companion object {
        fun create(): CloseConfirmFragment {
            return CloseConfirmFragment()
        }
    }

    private lateinit var binding: FragmentCloseConfirmBinding
    private var listener: CloseConfirmDialogListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window setup runs before the content is inflated, because requestFeature must come
        // before the dialog's content is set.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        binding = FragmentCloseConfirmBinding.inflate(inflater)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CloseConfirmDialogListener) {
            listener = context
        } else if (parentFragment is CloseConfirmDialogListener) {
            listener = parentFragment as? CloseConfirmDialogListener
        } else {
            // A host that implements neither interface is a setup error, so attaching fails at
            // once.
            throw RuntimeException("$context must implement CloseConfirmDialogListener")
        }
    }

    override fun onResume() {
        super.onResume()
        // Width is set in onResume, after the dialog window exists; 320 dp becomes 960 px at
        // density 3.
        val params: WindowManager.LayoutParams = dialog!!.window!!.attributes
        params.width = 320.dip2px(App.instance)
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeBtn.setOnClickListener {
            listener?.onClose()
        }
        binding.cancelBtn.setOnClickListener {
            listener?.onCancel()
            // dismiss leads to onDismiss, so the listener receives onCancel and then onDismiss.
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }
}
