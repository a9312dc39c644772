/*
 * Shows an article's photos as pages of a ViewPager, one page per photo with an optional caption,
 * and a "current / total" counter. The photos and start page come only from the fragment arguments
 * that newInstance writes. The photo list is read lazily from them and shared by the counter and
 * the adapter. Images are loaded through the shared gallery Picasso instance once it is available.
 */
package fi.selbenix.maggio.library.news

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.standalone.databinding.MPhotoGalleryBinding
import fi.selbenix.maggio.library.standalone.databinding.MPhotoGalleryItemBinding
import fi.selbenix.maggio.library.util.PicassoHolder

/**
 * Full-screen gallery of an article's photos: one page per photo with its caption, opened at the
 * tapped photo, with a page count and a close button.
 */
class PhotoGalleryFragment : Fragment() {

    /**
     * Read on first use, after the arguments exist. API 33 and newer use the typed overload, older
     * versions the deprecated one, and a missing list becomes empty.
     */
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
        val binding = MPhotoGalleryBinding.inflate(inflater, container, false)
        val pager = binding.mPhotoGalleryViewPager
        // Positions are 0-based, so the first of five photos shows "1 / 5".
        fun showCount(position: Int) {
            binding.mPhotoGalleryCountIndicator.text = "${position + 1} / ${photos.size}"
        }
        pager.adapter = PhotoPagerAdapter(photos)
        // Keeps the counter in step as the user swipes.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showCount(position)
        })
        binding.mPhotoGalleryCloseButton.setOnClickListener {
            // Leaves the gallery by popping the top fragment from the app's fragment presenter.
            Provider.fragmentPresenter.last { it.popFragment() }
        }

        // Clamps the start page: page 7 with 5 photos opens page 4, and -1 opens 0. The upper
        // bound is kept at 0 or more, so an empty list does not make coerceIn throw on a range
        // with max below min.
        val page = requireArguments().getInt(PAGE).coerceIn(0, (photos.size - 1).coerceAtLeast(0))
        pager.currentItem = page
        // Set directly because the page change listener only reacts to later page changes.
        showCount(page)
        return binding.root
    }

    /**
     * Each page's root view is also the key the pager tracks it by, so isViewFromObject compares
     * by identity.
     */
    private class PhotoPagerAdapter(private val photos: List<NewsPhoto>) : PagerAdapter() {
        override fun getCount() = photos.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without attaching, then added to the container explicitly, as PagerAdapter
            // expects instantiateItem to do.
            val item = MPhotoGalleryItemBinding.inflate(LayoutInflater.from(container.context), container, false)
            val photo = photos[position]
            item.mGalleryPhotoCaption.text = photo.caption
            // A null or empty caption hides the whole caption container, not just the text.
            item.mGalleryPhotoCaptionContainer.visibility = if (photo.caption.isNullOrEmpty()) View.GONE else View.VISIBLE
            container.addView(item.root)
            // The image is requested once the gallery Picasso is ready. The page is already in the
            // container by then.
            PicassoHolder.photoGalleryPicasso.subscribeBy(onSuccess = { picasso ->
                picasso.load(photo.url).into(item.mGalleryPhoto)
            })
            return item.root
        }

        /**
         * obj is the root view that instantiateItem returned.
         */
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
            // Only the photos and the start page go into the arguments, which is where the lazy
            // list and onCreateView read them back.
            arguments = Bundle().apply {
                putParcelableArrayList(PHOTOS, photos)
                putInt(PAGE, page)
            }
        }
    }
}
