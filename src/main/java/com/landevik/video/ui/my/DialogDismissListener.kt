/*
 * A shared dialog dismiss listener whose callback takes no action.
 */
package com.landevik.video.ui.my

import android.content.DialogInterface

internal object DialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
    }
}
