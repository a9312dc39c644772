/*
 * Shows a bundled asset through a purchase-flow web presenter placed below a top bar. The asset
 * name travels in the fragment arguments, so the fragment can be rebuilt from its arguments alone.
 * onCreateView inflates the layout and the top bar. onViewCreated then asks the provider's factory
 * for a presenter bound to the content container. onDestroyView disposes that presenter and
 * releases the binding.
 */
package fi.selbenix.maggio.library.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenterFactory
import fi.selbenix.maggio.library.standalone.databinding.MTopBarViewBinding

class AssetWebViewFragment : Fragment() {

    companion object {
        private const val KEY_ASSET_NAME = "asset_name"

        /**
         * Putting the name in arguments rather than a field lets it be read again when the system
         * recreates the fragment.
         */
        fun create(assetName: String): AssetWebViewFragment {
            return AssetWebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ASSET_NAME, assetName)
                }
            }
        }
    }

    /**
     * Built when the fragment is constructed, before any view exists, and handed to the presenter
     * later.
     */
    private val mediaUploadHelper = WebViewMediaUploadHelper(this)

    private var binding: MTopBarViewBinding? = null
    private var webPresenter: PurchaseFlowViewPresenter? = null

    /**
     * Read from Provider on each access; a null factory means no presenter is created and the
     * content area stays empty.
     */
    private val presenterFactory: PurchaseFlowViewPresenterFactory?
        get() = Provider.purchaseFlowViewPresenterFactory.value

    private val userProfile: UserProfile?
        get() = Provider.userProfile.get()

    private val assetName
        get() = arguments?.getString(KEY_ASSET_NAME)

    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    // Views

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MTopBarViewBinding.inflate(inflater, container, false)
        val root = binding!!.root
        // The title is hidden and no right icons are set, so the close action is the only control;
        // it pops this fragment.
        setupTopBarInView(
            root,
            topBarConfig = userProfile?.appConfig?.topBarConfig,
            rightIcons = emptyList(),
            titleMode = TopBarTitleMode.Hidden,
            closeAction = { it.withFragmentPresenter(CreateViewPopAction) }
        )
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Disposing here, before the binding is dropped, stops the presenter from outliving the
        // views it was given.
        webPresenter?.dispose(true)
        webPresenter = null

        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an asset name or a live binding there is nothing to present, so the method
        // returns before any presenter is made.
        val assetName = assetName ?: return
        val presenterView = binding?.mContentContainer ?: return
        webPresenter = presenterFactory?.presenterFromAsset(
            assetName,
            presenterView,
            mediaUploadHelper = mediaUploadHelper,
            dismiss = { view.withFragmentPresenter(ViewCreatedPopAction) }
        )
        webPresenter?.presentView()
    }
}
