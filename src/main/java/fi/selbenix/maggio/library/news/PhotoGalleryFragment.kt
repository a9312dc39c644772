package fi.selbenix.maggio.library.news

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.util.PicassoHolder

/**
 * Full-screen gallery of an article's photos: one page per photo with its caption, opened at the
 * tapped photo, and a close button.
 */
class PhotoGalleryFragment : Fragment() {

    private val photos: List<NewsPhoto> by lazy {
        val arguments = requireArguments()
        if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelableArrayList(PHOTOS, NewsPhoto::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelableArrayList(PHOTOS)
        }.orEmpty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = FrameLayout(context).apply { setBackgroundColor(Color.BLACK) }
        val caption = TextView(context).apply { setTextColor(Color.WHITE) }
        val pager = ViewPager(context).apply {
            adapter = PhotoPagerAdapter(photos)
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    caption.text = photos.getOrNull(position)?.caption
                }
            })
        }
        root.addView(pager)
        root.addView(caption, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        root.addView(ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundColor(Color.TRANSPARENT)
            contentDescription = "Close"
            setOnClickListener { Provider.fragmentPresenter.last { it.popFragment() } }
        }, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))

        val page = requireArguments().getInt(PAGE).coerceIn(0, (photos.size - 1).coerceAtLeast(0))
        pager.currentItem = page
        caption.text = photos.getOrNull(page)?.caption
        return root
    }

    private class PhotoPagerAdapter(private val photos: List<NewsPhoto>) : PagerAdapter() {
        override fun getCount() = photos.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(container.context)
            container.addView(photoView)
            PicassoHolder.photoGalleryPicasso.subscribeBy(onSuccess = { picasso ->
                picasso.load(photos[position].url).into(photoView)
            })
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    companion object {
        private const val PHOTOS = "photos"
        private const val PAGE = "page"

        /** The article, section and source name the gallery's opening; it shows only the photos. */
        @JvmStatic
        fun newInstance(
            photos: ArrayList<NewsPhoto>,
            page: Int,
            article: NewsArticleFeedArticle,
            section: String,
            source: String,
        ): PhotoGalleryFragment = PhotoGalleryFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(PHOTOS, photos)
                putInt(PAGE, page)
            }
        }
    }
}
