package com.renridex.pop.servicepicker

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.renridex.pop.R
import com.renridex.poplib.manager.POPServiceIconManager
import h.a.b.h.e_2
import h.a.b.h.f_2
import io.realm.Realm

class ServicePickerItem(val url: String,
                  private val name: String,
                  private var selected: Boolean,
                  private val context: Context,
                  private var iconBitmap: Bitmap? = null): h.a.b.h.a<ServicePickerItem.ViewHolder>(), e_2<String> {
    init {
        j(false)
        C(true)
        w(false)
        D(false)
        h(false)
    }

    fun bind(view: ServiceItemViews) {
        // Show the cached icon first, then the one delivered by the icon manager
        iconBitmap?.let { view.iconView.setImageBitmap(iconBitmap) }
        POPServiceIconManager
            .getInstance(context)
            .getIcon(url, true, Realm.getDefaultInstance()) { bitmap ->
                setIcon(bitmap)
                view.iconView.setImageBitmap(bitmap)
            }


        view.nameView.text = name
        view.backgroundView.setImageResource(R.drawable.bg_suggestion_picker)
        view.selectView.visibility = if (selected) View.VISIBLE else View.GONE
    }

    override fun z(adapter: h.a.b.b<f_2<*>>, holder: ViewHolder, position: Int, payloads: List<Any>) {
        bind(holder.views)
    }

    override fun n(view: View, adapter: h.a.b.b<f_2<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    inner class ViewHolder(view: View, adapter: h.a.b.b<*>) : h.a.c.b(view, adapter) {
        val views = ServiceItemViews(view)
    }

    override fun t(constraint: String): Boolean {
        return false
    }

    override fun equals(other: Any?): Boolean = false

    override fun d(): Int {
        return R.layout.item_suggestion_picker
    }

    val isSelected: Boolean
        get() = selected

    fun setIcon(bitmap: Bitmap?) {
        iconBitmap = bitmap
    }

    fun setSelected(isSelected: Boolean) {
        selected = isSelected
    }
}
