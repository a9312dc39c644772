package fi.selbenix.maggio.reader

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.R
import fi.selbenix.maggio.reader.bookmarks.BookmarksGateway
import java.io.File
import org.json.JSONObject

/**
 * The reader: shows a downloaded edition's pages one by one, starting at the page stored as
 * "lastPageIndex.<uuid>" (0-based) in the legacy preferences, and stores the page shown there.
 * The edition folder holds issue.json ({"pages": count}) and, where there is one, the page image
 * pages/<number>.png; a page without an image shows its number (the renderer is a stand-in).
 * Its Bookmark button adds or removes the shown page (numbered from 1, as the host's Bookmarks tab
 * opens it) through the host's bookmarks gateway, and is hidden without one.
 */
class IssueReadingActivity : AppCompatActivity() {
    private lateinit var issueUuid: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_reading)
        issueUuid = intent.getStringExtra(EXTRA_ISSUE_UUID).orEmpty()
        title = intent.getStringExtra(EXTRA_TITLE)
        val directory = File(intent.getStringExtra(EXTRA_ISSUE_DIRECTORY).orEmpty())
        val pageCount = runCatching { JSONObject(File(directory, "issue.json").readText()).getInt("pages") }.getOrDefault(0)
        val prefs = AndroidVersionUtils.legacyPreferences(this)
        val pageKey = "lastPageIndex.$issueUuid"

        val pager = findViewById<ViewPager>(R.id.maggioReaderSpreadsPager)!!
        pager.adapter = PagesAdapter(directory, pageCount)
        pager.currentItem = prefs.getInt(pageKey, 0).coerceIn(0, maxOf(pageCount - 1, 0))
        val gateway: BookmarksGateway? = Maggio.getInstance().bookmarksGateway
        val bookmarkButton = findViewById<ToggleButton>(R.id.bookmarkButton)!!
        bookmarkButton.isVisible = gateway != null
        bookmarkButton.isChecked = gateway?.isPageBookmarked(pager.currentItem + 1, issueUuid) == true
        bookmarkButton.setOnClickListener {
            val page = pager.currentItem + 1
            val adding = !gateway!!.isPageBookmarked(page, issueUuid)
            // The button shows what the gateway answers: the change made, or the state before it.
            val callback = BookmarksGateway.BookmarksGatewayCallback { ok ->
                runOnUiThread { if (pager.currentItem + 1 == page) bookmarkButton.isChecked = adding == ok }
            }
            if (adding) gateway.addBookmark(page, title?.toString().orEmpty(), issueUuid, callback) else gateway.removeBookmark(page, issueUuid, callback)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                prefs.edit { putInt(pageKey, position) }
                bookmarkButton.isChecked = gateway?.isPageBookmarked(position + 1, issueUuid) == true
                log("Did navigate to page", position)
            }
        })
        log("Opened issue", pager.currentItem)
    }

    override fun onDestroy() {
        log("Did destroy reading activity", null)
        super.onDestroy()
    }

    private fun log(name: String, pageIndex: Int?) {
        val event = Event.create(name, this).withAttribute("issue", issueUuid)
        pageIndex?.let { event.setAttribute("page", it + 1) }
        Maggio.getInstance().eventWriter?.write(event)
    }

    private class PagesAdapter(private val directory: File, private val pageCount: Int) : PagerAdapter() {
        override fun getCount() = pageCount

        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val number = position + 1
            val image = File(directory, "pages/$number.png")
            val view = if (image.exists()) {
                ImageView(container.context).apply { setImageBitmap(BitmapFactory.decodeFile(image.path)) }
            } else {
                TextView(container.context).apply { text = number.toString(); gravity = Gravity.CENTER }
            }
            view.contentDescription = "Page $number"
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }

    companion object {
        const val EXTRA_ISSUE_UUID = "IssueUUID"
        const val EXTRA_ISSUE_DIRECTORY = "IssueDirectory"
        const val EXTRA_TITLE = "IssueTitle"
    }
}
