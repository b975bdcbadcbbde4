/*
 * Base fragment with helpers that run child fragment transactions, plus hooks that subclasses can
 * override for emptiness checks and back presses.
 */
package com.renridex.pop.view.base

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    private var views : HashMap<*, *>? = null

    /**
     * commitNow applies the replace before returning; passing false queues it with commit to run
     * later on the main thread.
     */
    protected fun replaceFragment(fragment: Fragment, containerId : Int, commitNow : Boolean = true){
        val ft = this.childFragmentManager.beginTransaction()
        ft.replace(containerId, fragment)
        if(commitNow)
            ft.commitNow()
        else
            ft.commit()
    }

    protected fun removeFragment(fragment: Fragment){
        val ft = this.childFragmentManager.beginTransaction()
        if(fragment.isAdded)
            ft.remove(fragment)
        ft.commitNow()
    }

    /**
     * The add is skipped for a fragment that is already added, but the transaction is still
     * committed immediately.
     */
    protected fun addFragmentIfAbsent(fragment: Fragment, containerId : Int){
        val ft = this.childFragmentManager.beginTransaction()
        if(!fragment.isAdded)
            ft.add(containerId, fragment)
        ft.commitNow()
    }

    open fun clearViews(){
        views?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    open fun isEmpty(): Boolean = false

    /**
     * Back press hook asked by BaseActivity; true when the fragment consumed it.
     */
    open fun onBackPressed(): Boolean = false
}
