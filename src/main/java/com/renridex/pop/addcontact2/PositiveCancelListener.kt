/*
 * Shared button handler that cancels its dialog; the incognito notice's OK button uses it.
 */
package com.renridex.pop.addcontact2

import android.content.DialogInterface

internal object PositiveCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
    }

}
