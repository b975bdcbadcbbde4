/*
 * Shows one stored web-view history entry as a FlexibleAdapter row. createViewHolder wraps the
 * row's views in a HistoryItemView, and bindViewHolder hands them to bindView, which fills the
 * text and icon and attaches the delete and open handlers. Binding, both handlers and equals first
 * check that the Realm entry is still valid, since a removed entry can no longer be read.
 */
package com.renridex.pop.r.history

import android.content.Context
import android.content.Intent
import android.view.View
import com.renridex.pop.R
import com.renridex.pop.history.view.activity.HistoryActivity
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.utils.DateUtils2
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPServiceIconManager
import com.renridex.poplib.manager.POPWebViewHistoryManager
import com.renridex.poplib.model.realmPersisted.WebViewHistoryR
import io.realm.Realm
import org.jetbrains.anko.sdk21.coroutines.onClick
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class HistoryItem(val context: Context, var historyItem: WebViewHistoryR) : AbstractFlexibleItem<HistoryItem.ViewHolder>() {
  /**
   * Only decides whether the day title is shown; nothing in this class sets it.
   */
  var selected = false

  fun bindView(historyItemView: HistoryItemView) {
    // An invalid entry is not bound at all, so the row keeps whatever its views last showed.
    if (!historyItem.isValid)
      return

    historyItemView.dayTitle.visibility = if (selected) View.VISIBLE else View.GONE
    historyItemView.dayTitle.text = DateUtils2.formatRelativeDate(historyItem.date, context)
    historyItemView.serviceName.text = ServiceManager.getInstance(context).getDisplayName(historyItem.url)

    // The icon is set in a callback rather than returned, so it can appear after the text fields
    // are filled.
    POPServiceIconManager.getInstance(context).getIcon(historyItem.url, true, POPRealmManager.realm) { bitmap -> historyItemView.icon.setImageBitmap(bitmap) }

    // Validity is checked again at tap time, because the entry may have been removed after the row
    // was bound. The delete runs on its own default Realm instance, which use closes afterwards.
    historyItemView.deleteButton.onClick {
      if (!historyItem.isValid)
        return@onClick
      POPAnalyticsManager.getInstance(context).sendRemoveHistoryEvent()
      Realm.getDefaultInstance().use { realm -> POPWebViewHistoryManager.getInstance(context).deleteHistory(historyItem.uid, realm) }
    }
    // Hands the selected url back to the caller and closes the history screen
    historyItemView.titleLayout.onClick {
      if (!historyItem.isValid)
        return@onClick
      // The screen showing the row, not one kept from before a rotation.
      val historyActivity = historyItemView.titleLayout.context as HistoryActivity
      val intent = Intent()
      intent.putExtra("HISTORY_URL_RESULT", historyItem.url)
      // The caller must look for result code 535 and read the url under the HISTORY_URL_RESULT
      // key.
      historyActivity.setResult(535, intent)
      historyActivity.finish()
    }

    historyItemView.title.text = historyItem.title
  }

  override fun getLayoutRes(): Int {
    return R.layout.item_history
  }

  /**
   * The position and payloads are ignored; every bind refills the whole row.
   */
  override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, i: Int, payloads: List<Any>) {
    bindView(holder.itemView)
  }

  override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
    return ViewHolder(view, adapter)
  }

  // Two items are equal only when both entries are still valid and share the same uid
  override fun equals(other: Any?): Boolean {
    // Once its entry is invalid, an item equals nothing, not even itself.
    return other is HistoryItem && historyItem.isValid && other.historyItem.isValid
        && historyItem.uid == other.historyItem.uid
  }


  inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
    /**
     * Views are looked up once, when the holder is created, and reused on every later bind.
     */
    val itemView: HistoryItemView = HistoryItemView(view)
  }
}
