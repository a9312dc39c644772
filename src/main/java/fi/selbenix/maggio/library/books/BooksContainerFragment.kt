/*
 * Hosts the book library inside a fragment. Tab identifiers passed through create become the tabs.
 * Once the view exists, the library controller, which arrives asynchronously, is asked to draw the
 * library into the fragment's root, with a BooksTopBarController as its action bar. Back taps from
 * that top bar are forwarded to the activity, and changes in the tab's visibility are passed on to
 * the controller. Subscriptions are collected in one bag that is cleared with the view and
 * disposed with the fragment.
 */
package fi.selbenix.maggio.library.books

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.tabbar.TabVisibility
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.standalone.databinding.MFragmentBooksBinding
import fi.selbenix.rxjava.disposables.CompositeDisposable

class BooksContainerFragment : Fragment(), TabVisibility {
    /**
     * Delivers the controller through a callback; an empty Optional means there is no library, and
     * each use below then does nothing.
     */
    private val bookLibraryController: ProviderSingleWrapper<Optional<BookLibraryController>> = Provider.bookLibraryController

    private var binding: MFragmentBooksBinding? = null
    private var userProfile: UserProfile? = null
    /**
     * Identifiers that tabFromIdentifier doesn't recognise are dropped, so the list can be shorter
     * than the one given to create, or empty when no arguments were set.
     */
    private val tabs: List<Tab> by lazy {
        val tabs = arguments?.getStringArrayList(KEY_TABS)?.mapNotNull { BooksConfigKt.tabFromIdentifier(it) }
        tabs ?: emptyList()
    }
    /**
     * Cleared in onDestroyView so each view's subscriptions end with that view, and disposed in
     * onDestroy when the fragment itself goes away.
     */
    private val disposeBag = CompositeDisposable()

    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userProfile = UserProfile.newInstance(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MFragmentBooksBinding.inflate(inflater, container, false)
        // Kept so onViewCreated can hand its root to the controller as the container view.
        this.binding = binding
        return binding.root
    }

    override fun onDestroy() {
        disposeBag.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        val activity = context as? Activity ?: return
        // The controller is told the view is gone before the subscriptions tied to it are cleared.
        bookLibraryController.get { controller -> controller.value?.onDestroyView(activity) }
        disposeBag.clear()
        super.onDestroyView()
    }

    override fun onTabVisibilityChanged(isVisible: Boolean) {
        bookLibraryController.get { controller -> controller.value?.setLibraryVisible(isVisible) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the context, binding or profile is missing, nothing is shown and no subscription is
        // made.
        val activity = context as? Activity ?: return
        val binding = binding ?: return
        val userProfile = userProfile ?: return

        bookLibraryController.get { bookLibraryController ->
            val controller = bookLibraryController.value ?: return@get

            val actionBarController = BooksTopBarController(activity, userProfile)
            actionBarController.onButtonClicked.filter { it is ActionBarProvider.ButtonClick.Back }
                .subscribeBy { activity.onBackPressed() }
                .disposeIn(disposeBag)

            // tabs.first() becomes the initial tab, so at least one identifier given to create
            // must be recognised.
            controller.showLibraryInView(
                activity = activity,
                containerView = binding.root,
                fragmentManager = childFragmentManager,
                tabs = tabs,
                initialTab = tabs.first(),
                actionBarProvider = actionBarController,
            )
        }
    }

    companion object {
        private const val KEY_TABS = "tabs"

        /**
         * Tabs travel as a string list in the arguments, so they survive fragment recreation, and
         * their order decides which one is initial.
         */
        fun create(tabs: List<String>): BooksContainerFragment {
            return BooksContainerFragment().apply {
                val arguments = Bundle()
                arguments.putStringArrayList(KEY_TABS, ArrayList(tabs))
                setArguments(arguments)
            }
        }
    }
}
