package com.renridex.pop.view

/**
 * Which compound drawable of an EditText was tapped; NONE means a tap elsewhere.
 */
enum class DrawableSide {
    LEFT,   // Drawable en el lado izquierdo
    RIGHT,  // Drawable en el lado derecho
    NONE    // Clic fuera de cualquier drawable
}
