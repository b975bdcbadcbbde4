/*
 * Callback that, when invoked, calls hideLoading() on the activity it holds.
 */
package com.renridex.pop.bottomSheet.view.fragment

import com.renridex.pop.view.activity.BaseActivity

class DismissActivityLambda(val activity: BaseActivity):() -> Unit {
    override fun invoke() {
        activity.hideLoading()
    }
}
