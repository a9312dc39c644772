package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import fi.selbenix.maggio.library.standalone.databinding.MScrollIndicatorViewBinding

/**
 * A thin bar under the article top bar: the indicator (m_scroll_indicator) is one step of the
 * bar's width wide and sits at the current page's step, following the pan between two pages.
 */
class ToolbarScrollIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val binding = MScrollIndicatorViewBinding.inflate(LayoutInflater.from(context), this, true)
    private var numSteps = 0
    private var position = 0f

    fun setNumSteps(numSteps: Int) {
        this.numSteps = numSteps
        layoutIndicator()
    }

    fun setCurrentStep(step: Int) {
        position = step.toFloat()
        layoutIndicator()
    }

    /**
     * [percent] is the way from [pageIndex] to [nextPageIndex]; an index of -1 means there is no
     * page on that side, and the indicator then stays at the end it has reached.
     */
    fun setScrollIndicatorProgress(percent: Float, pageIndex: Int, nextPageIndex: Int) {
        val from = if (pageIndex >= 0) pageIndex else nextPageIndex - 1
        position = (from + percent).coerceIn(0f, (numSteps - 1).coerceAtLeast(0).toFloat())
        layoutIndicator()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post { layoutIndicator() }
    }

    private fun layoutIndicator() {
        val indicator = binding.mScrollIndicator
        val stepWidth = if (numSteps > 0) width / numSteps else 0
        if (indicator.layoutParams.width != stepWidth) {
            indicator.layoutParams.width = stepWidth
            indicator.requestLayout()
        }
        indicator.translationX = position * stepWidth
    }
}
