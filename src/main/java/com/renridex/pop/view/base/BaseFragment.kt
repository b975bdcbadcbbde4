package com.renridex.pop.view.base

import androidx.fragment.app.Fragment

/**
 * Shared base for fragments that swap child fragments inside their own containers.
 */
abstract class BaseFragment : Fragment() {

    private var views : HashMap<*, *>? = null

    protected fun replaceFragment(fragment: Fragment, containerId : Int, commitNow : Boolean = true){
        val ft = this.childFragmentManager.beginTransaction()
        ft.s(containerId, fragment)
        if(commitNow)
            ft.k()
        else
            ft.i()
    }

    protected fun removeFragment(fragment: Fragment){
        val ft = this.childFragmentManager.beginTransaction()
        // The removal is queued only when the fragment is added; the empty transaction is still
        // ended the same way.
        if(fragment.isAdded)
            ft.r(fragment)
        ft.k()
    }

    protected fun addFragmentIfAbsent(fragment: Fragment, containerId : Int){
        val ft = this.childFragmentManager.beginTransaction()
        // The isAdded guard keeps a fragment that is already attached from being added twice, so
        // repeated calls are harmless.
        if(!fragment.isAdded)
            ft.b(containerId, fragment)
        ft.k()
    }

    open fun clearViews(){
        views?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    abstract fun isEmpty(): Boolean
}
