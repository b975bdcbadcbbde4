/*
 * Inflates a layout holding an EditText and a TextView, and draws a six-position code in the
 * TextView from how many characters the EditText holds; updateCodeDisplay has to be called each
 * time that text changes.
 */
package com.renridex.pop.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.utils.setPaddingDp

class HiddenEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var fakeEditText: EditText
    var fakeTextView: TextView

    init {
        inflate(getContext(), R.layout.fake_edittext, this)

        // Inicialización de los componentes
        fakeEditText = findViewById(R.id.appLockCodeEditTextView)
        fakeTextView = findViewById(R.id.appLockCodeEditTextViewFake)
    }

    fun updateCodeDisplay() {
        // Example: with 2 characters typed, codeText is two blanks and four dots and the left
        // padding is 20; more than six characters still stop at six blanks and 60.
        var letterWidth = 0f
        val padding = 0f

        var codeText = ""

        // Typed positions become blanks that shift the text; the remaining positions show a dot
        for (i in 0 until 6) {
            if (i < fakeEditText.text.length) {
                codeText += " "
                letterWidth += 10f
            } else {
                codeText += "●"
            }
        }

        fakeTextView.setPaddingDp(letterWidth, padding, padding, padding)
        fakeTextView.text = codeText
    }
}
