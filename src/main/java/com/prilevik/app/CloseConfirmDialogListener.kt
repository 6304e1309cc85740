package com.prilevik.app

/**
 * The host of CloseConfirmFragment must implement this, as its activity or parent fragment.
 */
interface CloseConfirmDialogListener {
    fun onDismiss()
    fun onCancel()
    fun onClose()
}
