/*
 * Callback that receives a chosen file's path and its MediaType2 kind.
 */
package com.renridex.pop.utils

interface FileSelectionListener {
    fun onFileSelected(path: String, type: MediaType2)
}
