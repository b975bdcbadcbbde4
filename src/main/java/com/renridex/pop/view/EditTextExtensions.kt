package com.renridex.pop.view

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.widget.EditText

/**
 * Asigna un OnTouchListener para detectar clics en los drawables de un EditText.
 * Permite distinguir entre clics en diferentes lados del drawable.
 *
 * @param onClicked Acción a ejecutar cuando se detecta un clic en un drawable.
 */
@SuppressLint("ClickableViewAccessibility")
fun EditText.onDrawableClicked(onClicked: EditText.(side: DrawableSide) -> Unit) {

    // Shared across events for this listener. It is set on DOWN inside a drawable zone and read on
    // the next UP, so a press must end in a zone to count.
    var isDrawable = false  // Estado para detectar si se hizo clic en el drawable

    // Replaces any OnTouchListener already set on this EditText.
    setOnTouchListener { v, event ->
        // Si la vista es un EditText
        if (v is EditText) {

            // Detectar clic en el drawable derecho
            if (event.x >= (v.width - v.totalPaddingRight)) {
                // The right zone is x >= width - totalPaddingRight. For example, width 400 and
                // totalPaddingRight 60 give x >= 340.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isDrawable = true
                    }
                    MotionEvent.ACTION_UP -> {
                        val handled = if (isDrawable) {
                            onClicked.invoke(this as EditText, DrawableSide.RIGHT)
                            // Returning true consumes the UP, so the EditText's own touch handling
                            // does not see it.
                            true
                        } else {
                            onClicked.invoke(this as EditText, DrawableSide.NONE)
                            // Se deja fluir el evento (no se devuelve true)
                            false
                        }
                        isDrawable = false
                        return@setOnTouchListener handled
                    }
                }
                // DOWN and MOVE in a zone return false, so the EditText still receives them.
                return@setOnTouchListener false
            }

            // Detectar clic en el drawable izquierdo
            if (event.x <= v.totalPaddingLeft) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isDrawable = true
                    }
                    MotionEvent.ACTION_UP -> {
                        val handled = if (isDrawable) {
                            onClicked.invoke(this as EditText, DrawableSide.LEFT)
                            true
                        } else {
                            onClicked.invoke(this as EditText, DrawableSide.NONE)
                            // Se deja fluir el evento (no se devuelve true)
                            false
                        }
                        isDrawable = false
                        return@setOnTouchListener handled
                    }
                }
                return@setOnTouchListener false
            }

            // Detectar clic fuera de los drawables
            if (event.action == MotionEvent.ACTION_UP) {
                // An UP outside both zones reports NONE but is still passed on.
                onClicked.invoke(this as EditText, DrawableSide.NONE)
            }
            // Any event outside the zones, including MOVE, clears the flag, so dragging out of a
            // drawable cancels the click.
            isDrawable = false

            // Se deja fluir el evento (no se devuelve true)
            return@setOnTouchListener false
        }

        return@setOnTouchListener false
    }
}
