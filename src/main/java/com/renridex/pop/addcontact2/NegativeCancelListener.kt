/*
 * Shared button handler that cancels its dialog; the clear-tabs dialog's No button uses it.
 */
package com.renridex.pop.addcontact2

import android.content.DialogInterface

internal object NegativeCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
    }

}
