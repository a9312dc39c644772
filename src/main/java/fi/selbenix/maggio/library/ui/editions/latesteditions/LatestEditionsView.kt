/*
 * update rebuilds the row from scratch. It cancels cover loads still running from the previous
 * call and removes the old items. For each edition it adds a vertical item with a cover image
 * above a title and starts a bitmap request at that cover's pixel size. Cover height comes from
 * the layout mode in dp, and width follows the edition's cover aspect ratio. Taps are emitted
 * through the scope given to update. A color set by setIssuesTitleColor is kept and also applied
 * to items built later.
 */
package fi.selbenix.maggio.library.ui.editions.latesteditions

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverBitmapProvider
import fi.selbenix.maggio.library.editions.EditionsDownloadCoordinator
import fi.selbenix.maggio.library.ui.editions.product.EditionTapSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * A row of edition covers with their titles, sized by the layout mode; a tap on a cover emits its
 * edition.
 */
class LatestEditionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs), EditionTapSource {

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    /**
     * With no replay or buffer, a tap emitted while nothing collects is dropped, and with
     * collectors the emit suspends until they take it.
     */
    private val mutableEditionTappedFlow = MutableSharedFlow<Edition>()
    override val editionTappedFlow: SharedFlow<Edition> = mutableEditionTappedFlow.asSharedFlow()
    private var titleColor: Int? = null
    /**
     * These are the cover requests of the current items, kept so the next update can cancel them
     * before their bitmaps land in removed views.
     */
    private val coverLoads = mutableListOf<Cancelable>()

    init {
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setIssuesTitleColor(color: Int) {
        titleColor = color
        // This relies on the layout update builds: each row child is an item whose second child is
        // the title.
        for (i in 0 until row.childCount) {
            ((row.getChildAt(i) as? LinearLayout)?.getChildAt(1) as? TextView)?.setTextColor(color)
        }
    }

    fun update(
        editions: List<Edition>,
        coverProvider: EditionCoverBitmapProvider,
        downloadCoordinator: EditionsDownloadCoordinator,
        gravity: Int,
        mode: LatestEditionsViewLayoutMode,
        scope: CoroutineScope,
    ) {
        coverLoads.forEach { it.cancel() }
        coverLoads.clear()
        row.removeAllViews()
        row.gravity = gravity
        val height = dp(coverHeightDp(mode))
        for (edition in editions) {
            // For example, a 1000×1500 cover at a height of 480 px is 320 px wide, with integer
            // division truncating. maxOf avoids dividing by a zero cover height.
            val width = edition.coverSize.width * height / maxOf(edition.coverSize.height, 1)
            val cover = ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(width, height)
                contentDescription = edition.title
                setOnClickListener { scope.launch { mutableEditionTappedFlow.emit(edition) } }
            }
            val title = TextView(context).apply {
                text = edition.title
                titleColor?.let { setTextColor(it) }
            }
            val item = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(4), dp(4), dp(4), dp(4))
                addView(cover)
                addView(title)
            }
            row.addView(item)
            // post sets the bitmap on the view's UI thread, whatever thread the callback arrives
            // on.
            coverLoads.add(coverProvider.coverBitmapForEdition(edition, IntSize(width, height)) { bitmap, _ ->
                cover.post { cover.setImageBitmap(bitmap) }
            })
        }
        // An empty list hides the whole view, so it takes no space.
        visibility = if (editions.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun coverHeightDp(mode: LatestEditionsViewLayoutMode): Int = when (mode) {
        LatestEditionsViewLayoutMode.FILL_WIDTH_EXTRA_HEIGHT -> 320
        LatestEditionsViewLayoutMode.FILL_WIDTH -> 240
        LatestEditionsViewLayoutMode.LESS_REDUCED_HEIGHT -> 200
        LatestEditionsViewLayoutMode.REDUCED_HEIGHT -> 160
    }

    /**
     * For example, 160 dp at density 2.0 is 320 px, and toInt drops any fraction.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
