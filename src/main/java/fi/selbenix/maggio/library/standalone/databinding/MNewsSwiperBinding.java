/*
 * Binds the news swiper layout, a FrameLayout root with an app bar, an article content container,
 * four FrameLayout containers and a ToolbarScrollIndicator. inflate loads R.layout.m_news_swiper
 * and passes its root to bind. bind looks up the seven children by id in field order and builds
 * the binding only when all of them exist; otherwise it throws naming the first missing id. Four
 * fields share the FrameLayout type, so only the id tells them apart. A view found under an id but
 * of another type fails its cast with a ClassCastException instead of the missing-view error.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.view.ToolbarScrollIndicator;

import androidx.viewbinding.ViewBindings;

public final class MNewsSwiperBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RelativeLayout articleContentContainer;

  @NonNull
  public final FrameLayout loadContentFromLinkIndicator;

  @NonNull
  public final FrameLayout mArticlesSwiperviewContainer;

  @NonNull
  public final ToolbarScrollIndicator mArticlesToolbarScrollindicator;

  @NonNull
  public final FrameLayout mOverlayContainer;

  @NonNull
  public final FrameLayout mTopBarContainer;

  private MNewsSwiperBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull RelativeLayout articleContentContainer,
      @NonNull FrameLayout loadContentFromLinkIndicator,
      @NonNull FrameLayout mArticlesSwiperviewContainer,
      @NonNull ToolbarScrollIndicator mArticlesToolbarScrollindicator,
      @NonNull FrameLayout mOverlayContainer, @NonNull FrameLayout mTopBarContainer) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.articleContentContainer = articleContentContainer;
    this.loadContentFromLinkIndicator = loadContentFromLinkIndicator;
    this.mArticlesSwiperviewContainer = mArticlesSwiperviewContainer;
    this.mArticlesToolbarScrollindicator = mArticlesToolbarScrollindicator;
    this.mOverlayContainer = mOverlayContainer;
    this.mTopBarContainer = mTopBarContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MNewsSwiperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MNewsSwiperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent so the FrameLayout root gets the parent's layout params, but without
    // attaching, so the returned view is the root that bind expects.
    View root = inflater.inflate(R.layout.m_news_swiper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MNewsSwiperBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error below.
    int id;
    // Seven lookups run in field order. If, say, the overlay and top bar containers are both
    // missing, the throw names m_overlay_container, because its lookup comes first and is the last
    // to set id before the break.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.article_content_container;
      RelativeLayout articleContentContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (articleContentContainer == null) {
        break missingId;
      }

      id = R.id.loadContentFromLinkIndicator;
      FrameLayout loadContentFromLinkIndicator = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadContentFromLinkIndicator == null) {
        break missingId;
      }

      id = R.id.m_articles_swiperview_container;
      FrameLayout mArticlesSwiperviewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mArticlesSwiperviewContainer == null) {
        break missingId;
      }

      id = R.id.m_articles_toolbar_scrollindicator;
      ToolbarScrollIndicator mArticlesToolbarScrollindicator =
          (ToolbarScrollIndicator) ViewBindings.findChildViewById(rootView, id);
      if (mArticlesToolbarScrollindicator == null) {
        break missingId;
      }

      id = R.id.m_overlay_container;
      FrameLayout mOverlayContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mOverlayContainer == null) {
        break missingId;
      }

      id = R.id.m_top_bar_container;
      FrameLayout mTopBarContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mTopBarContainer == null) {
        break missingId;
      }

      // The rootView cast requires the layout root to be a FrameLayout. All seven fields are
      // non-null at this point, matching their @NonNull marks.
      return new MNewsSwiperBinding((FrameLayout) rootView, appbar, articleContentContainer,
          loadContentFromLinkIndicator, mArticlesSwiperviewContainer,
          mArticlesToolbarScrollindicator, mOverlayContainer, mTopBarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException rather than returning null, so a caller of bind or inflate
    // either gets a full binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
