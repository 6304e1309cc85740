/*
 * Inflates the close-confirm layout and looks up its close and cancel buttons once by id. The
 * private constructor makes inflate the only way to build a binding.
 */
package com.prilevik.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.prilevik.app.R

// Written by hand, as view binding would make it, over res/layout/fragment_close_confirm.xml.
class FragmentCloseConfirmBinding private constructor(
    val root: View,
    val closeBtn: Button,
    val cancelBtn: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentCloseConfirmBinding {
            val root = inflater.inflate(R.layout.fragment_close_confirm, null, false)
            return FragmentCloseConfirmBinding(root, root.findViewById(R.id.closeBtn)!!, root.findViewById(R.id.cancelBtn)!!)
        }
    }
}
