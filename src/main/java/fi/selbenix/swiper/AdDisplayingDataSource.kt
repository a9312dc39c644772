package fi.selbenix.swiper

import android.content.Context
import android.view.View

/**
 * Stand-in for the swiper's ad-displaying data source (slot ads come from the ad service, which
 * serves none): it shows the origin data source's pages as they are, with no ad pages among them,
 * hands the page events on to the origin delegate and the swiper calls on to the swiper.
 */
class AdDisplayingDataSource<P : SwiperSlotAdPolicy>(val policy: P) :
    Swiper, Swiper.DataSource, Swiper.Delegate {
    private var originDataSource: Swiper.DataSource? = null
    private var originDelegate: Swiper.Delegate? = null
    private var swiper: Swiper? = null

    fun setOriginDataSource(dataSource: Swiper.DataSource) {
        originDataSource = dataSource
    }

    fun setOriginDelegate(delegate: Swiper.Delegate) {
        originDelegate = delegate
    }

    fun setSwiper(swiper: Swiper) {
        this.swiper = swiper
    }

    override fun getPageCount(): Int = originDataSource?.pageCount ?: 0

    override fun setListener(listener: Swiper.DataSource.Listener?) {
        originDataSource?.setListener(listener)
    }

    override fun getContentForPage(pageIndex: Int, context: Context): View =
        checkNotNull(originDataSource).getContentForPage(pageIndex, context)

    override fun onDidRemovePage(pageView: View, index: Int) {
        originDataSource?.onDidRemovePage(pageView, index)
    }

    override fun onPageDidAppear(pageIndex: Int) {
        originDelegate?.onPageDidAppear(pageIndex)
    }

    override fun onPageDidDisappear(pageIndex: Int) {
        originDelegate?.onPageDidDisappear(pageIndex)
    }

    override fun onPan(ratio: Float, pageIndexOne: Int, pageIndexTwo: Int) {
        originDelegate?.onPan(ratio, pageIndexOne, pageIndexTwo)
    }

    override fun getCurrentPageIndex(): Int = swiper?.currentPageIndex ?: -1

    override fun setCurrentPageIndex(pageIndex: Int, animate: Boolean) {
        swiper?.setCurrentPageIndex(pageIndex, animate)
    }

    override fun insertPage(index: Int) {
        swiper?.insertPage(index)
    }

    override fun removePage(index: Int) {
        swiper?.removePage(index)
    }

    override fun reloadData() {
        swiper?.reloadData()
    }
}
