package com.renridex.poplib.manager

import android.content.Context

import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.model.realmPersisted.BookmarkR

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import java.util.Date

class POPBookmarksManager private constructor(val context: Context) {
    private val TAG = POPBookmarksManager::class.java.simpleName

    companion object : SingletonHolder<POPBookmarksManager, Context>(::POPBookmarksManager)

    /**
     * Obtiene todos los marcadores ordenados por fecha descendente.
     */
    fun getBookmarks(realm: Realm): RealmResults<BookmarkR> {
        /**
         * Newest bookmarks come first, ordered by the date stamped when each one is added.
         */
        return realm.where(BookmarkR::class.java)
            .sort("date", Sort.DESCENDING)
            .findAll()
    }

    /**
     * Obtiene un marcador por su URL.
     */
    fun getBookmark(url: String, realm: Realm): BookmarkR? {
        return realm.where(BookmarkR::class.java)
            .equalTo("url", url)
            .findFirst()
    }

    /**
     * Verifica si una URL está en marcadores.
     */
    fun isBookmarked(url: String, realm: Realm): Boolean {
        return realm.where(BookmarkR::class.java)
            .equalTo("url", url)
            .findFirst() != null
    }

    /**
     * Alterna el estado de marcado de una URL.
     * @return El nuevo estado (true si se marcó, false si se quitó)
     */
    fun toggleBookmark(url: String, title: String, realm: Realm): Boolean {
        // Whether a bookmark with this URL exists decides the branch, and the result is the state
        // after the toggle. Realm allows deleteFromRealm and object writes only inside a write
        // transaction, so callers must open one.
        val existing = getBookmark(url, realm)

        return if (existing != null) {
            // Eliminar marcador existente
            deleteBookmark(existing.uid, realm)
            false
        } else {
            // Añadir nuevo marcador
            addBookmark(url, title, realm)
            true
        }
    }

    /**
     * Añade un nuevo marcador.
     */
    private fun addBookmark(url: String, title: String, realm: Realm) {
        realm.copyToRealmOrUpdate(BookmarkR().apply {
            // Each bookmark gets its own uid, and deletion finds the row by that uid rather than
            // by URL.
            uid = Utils.createUid()
            this.url = url
            date = Date()
            this.title = title
        })
    }

    /**
     * Elimina un marcador por su UID.
     */
    private fun deleteBookmark(uid: String, realm: Realm) {
        realm.where(BookmarkR::class.java)
            .equalTo("uid", uid)
            .findFirst()
            ?.deleteFromRealm()
    }
}
