/*
 * Every constructor runs through the three-argument one, so the line-break settings apply
 * whichever way the view is inflated or built.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that breaks lines with the balanced strategy and without hyphenation.
 */
class BalancedTextView : AppCompatTextView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
        breakStrategy = Layout.BREAK_STRATEGY_BALANCED
    }
}
