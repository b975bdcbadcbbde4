package com.renridex.pop.g.cache.action

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.ValueCallback
import com.renridex.pop.utils.KeyboardUtils

/**
 * Ignores the script result and only runs callback, if one was given.
 */
class InvokeOnResultCallback<T>(private val callback: (() -> Unit)?) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {

        callback?.invoke()
    }
}

/**
 * Copies url, or fallbackUrl when url is null; returning true marks the click as handled.
 */
class CopyLinkClickListener(private val url: String?, private val fallbackUrl: String, private val context: Context) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        KeyboardUtils.copyToClipboard(context, url ?: fallbackUrl)
        return true
    }

}

class NullCheckCallback private constructor() : ValueCallback<String> {
    // The result is only compared with "null"; nothing is done with it.
    override fun onReceiveValue(value: String?) {
        if (value != null && value == "null") {
        }
    }

    companion object {
        /**
         * The private constructor makes this the only instance.
         */
        val instance = NullCheckCallback()
    }
}

class JsConfirmPositiveListener : DialogInterface.OnClickListener {
    private val result: JsResult?

    constructor(result: JsResult?) {
        this.result = result
    }

    /**
     * Confirming makes the page's JavaScript dialog return true; the dialog is then dismissed.
     */
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        result?.confirm()
        dialogInterface.dismiss()
    }
}

class JsConfirmNegativeListener : DialogInterface.OnClickListener {
    private val result: JsResult?

    constructor(result: JsResult?) {
        this.result = result
    }

    /**
     * Cancelling makes the page's JavaScript confirm return false; the dialog is then dismissed.
     */
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        result?.cancel()
        dialogInterface.dismiss()
    }
}

class JsAlertOkListener : DialogInterface.OnClickListener {
    private val result: JsResult?

    constructor(result: JsResult?) {
        this.result = result
    }

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        result?.confirm()
        dialogInterface.dismiss()
    }
}


/**
 * Removes the view when its animation ends or is cancelled, then runs callback; the shutter sound
 * plays when it starts.
 */
class RemoveViewAnimatorListener : Animator.AnimatorListener {

    private val group: ViewGroup
    private val view: View
    private val fragment: BaseWebFragment
    private val callback: (() -> Unit)?

    constructor(group: ViewGroup, view: View, fragment: BaseWebFragment, callback: (() -> Unit)?) {
        this.group = group
        this.view = view
        this.fragment = fragment
        this.callback = callback
    }

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        // Listeners are cleared before the view is removed so this handling runs at most once per
        // animation.
        if (animation != null) {
            animation.removeAllListeners()
        }

        group.removeView(view)
        callback?.invoke()
    }

    override fun onAnimationCancel(animation: Animator?) {
        // A cancelled Animator also reports an end; clearing listeners here keeps the view from
        // being removed and the callback from running twice.
        if (animation != null) {
            animation.removeAllListeners()
        }

        group.removeView(view)
        callback?.invoke()
    }

    override fun onAnimationStart(animation: Animator?) {
        BaseWebFragment.playShutterSoundCallback(this.fragment)
    }
}

class RunAfterCallback<T>(private val callback: (() -> Unit)?) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        callback?.invoke()
    }

}
