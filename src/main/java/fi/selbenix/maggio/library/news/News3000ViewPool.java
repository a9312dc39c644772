/*
 * Recycles the detached views used to build news layouts, keeping one stack per view type. Each
 * dequeue method pops the most recently returned view of its type, or creates a new one when that
 * stack is empty. returnViewHierarchy walks a view tree, detaching each recognised view, resetting
 * its visible state and pushing it back. The stacks are plain lists, and every dequeue and return
 * helper asserts that it runs on the main thread.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fi.selbenix.common.Assertions;
import fi.selbenix.maggio.library.ads.BannerAdView;
import fi.selbenix.maggio.library.n3k.ViewExtensionsKt;

import androidx.core.view.ViewGroupKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;

/** Pools already-created views for reuse */
public final class News3000ViewPool {
    /**
     * Used only to construct new views when a stack is empty.
     */
    private final Context context;
    private final List<GradientView> gradientViews = new ArrayList<>();
    private final List<NewsImageView> imageViews = new ArrayList<>();
    private final List<FrameLayout> views = new ArrayList<>();
    private final List<PlainCardView> styleViews = new ArrayList<>();
    private final List<LabelWrapper> wrappedLabels = new ArrayList<>();

    public News3000ViewPool(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    private final void returnGradientView(GradientView gradientView) {
        Assertions.assertMainThread();
        ViewExtensionsKt.removeFromParent(gradientView);
        // Each stack holds at most 20 views; a view returned to a full stack is still detached,
        // then dropped. Gradient views are pushed without any reset, so a dequeued one keeps its
        // last colors and orientation until setGradient is called again.
        if (gradientViews.size() >= 20) {
            return;
        }
        gradientViews.add(gradientView);
    }

    private final void returnImageView(NewsImageView newsImageView) {
        Assertions.assertMainThread();
        ViewExtensionsKt.removeFromParent(newsImageView);
        // cancel() runs before the cap check, so it also reaches views that are dropped; the image
        // and background resets below apply only to views that are kept.
        newsImageView.cancel();
        if (imageViews.size() >= 20) {
            return;
        }
        newsImageView.getImageView().setImageDrawable(null);
        newsImageView.getImageView().setBackgroundColor(0);
        imageViews.add(newsImageView);
    }

    private final void returnStyleView(PlainCardView plainCardView) {
        Assertions.assertMainThread();
        ViewExtensionsKt.removeFromParent(plainCardView);
        if (styleViews.size() >= 20) {
            return;
        }
        // Clears the fill to transparent, the radius to zero and both border values to null before
        // pooling.
        plainCardView.setCardBackgroundColor(0);
        plainCardView.setRadius(0.0f);
        plainCardView.setBorderColor(null);
        plainCardView.setBorderWidth(null);
        styleViews.add(plainCardView);
    }

    private final void returnView(FrameLayout frameLayout) {
        Assertions.assertMainThread();
        ViewExtensionsKt.removeFromParent(frameLayout);
        if (views.size() >= 20) {
            return;
        }
        frameLayout.setBackgroundColor(0);
        views.add(frameLayout);
    }

    private final void returnWrappedLabel(LabelWrapper labelWrapper) {
        Assertions.assertMainThread();
        ViewExtensionsKt.removeFromParent(labelWrapper);
        if (wrappedLabels.size() >= 20) {
            return;
        }
        // Only the text and the wrapper background are reset; other TextView properties set by a
        // previous user carry over.
        labelWrapper.getLabel().setText(null);
        labelWrapper.setBackgroundColor(0);
        wrappedLabels.add(labelWrapper);
    }

    public final GradientView dequeueGradientView() {
        Assertions.assertMainThread();
        if (gradientViews.isEmpty()) {
            return new GradientView(context);
        }
        // removeLast makes each stack last-in, first-out, so the most recently returned view comes
        // back first.
        return (GradientView) CollectionsKt.removeLast(gradientViews);
    }

    public final NewsImageView dequeueImageView() {
        Assertions.assertMainThread();
        if (imageViews.isEmpty()) {
            return new NewsImageView(context);
        }
        return (NewsImageView) CollectionsKt.removeLast(imageViews);
    }

    public final LabelWrapper dequeueLabelWrapper() {
        Assertions.assertMainThread();
        if (wrappedLabels.isEmpty()) {
            return new LabelWrapper(context);
        }
        return (LabelWrapper) CollectionsKt.removeLast(wrappedLabels);
    }

    public final PlainCardView dequeueStyleView() {
        Assertions.assertMainThread();
        if (styleViews.isEmpty()) {
            return new PlainCardView(context);
        }
        return (PlainCardView) CollectionsKt.removeLast(styleViews);
    }

    public final FrameLayout dequeueView() {
        Assertions.assertMainThread();
        if (views.isEmpty()) {
            // New generic views are PlainFrameLayout, the type that returnViewHierarchy recognises
            // for this stack; a FrameLayout of any other class is not taken back.
            return new PlainFrameLayout(context);
        }
        return (FrameLayout) CollectionsKt.removeLast(views);
    }

    public final void returnViewHierarchy(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // BannerAdView trees are left untouched, neither detached nor recursed into, and views of
        // any type not listed below are skipped together with their children. GradientView,
        // NewsImageView and LabelWrapper are pooled as leaves, without visiting their children.
        if (!(view instanceof BannerAdView)) {
            if (view instanceof GradientView) {
                returnGradientView((GradientView) view);
            } else if (view instanceof NewsImageView) {
                returnImageView((NewsImageView) view);
            } else if (view instanceof LabelWrapper) {
                returnWrappedLabel((LabelWrapper) view);
            } else if (view instanceof PlainCardView) {
                // Children are copied to a list first, since returning them detaches them from this view
                Iterator iterator = SequencesKt.toList(ViewGroupKt.getChildren((ViewGroup) view)).iterator();
                while (iterator.hasNext()) {
                    returnViewHierarchy((View) iterator.next());
                }
                returnStyleView((PlainCardView) view);
            } else if (view instanceof PlainFrameLayout) {
                // Children go back to their pools before the container itself is detached and
                // reset, the same order as the card branch.
                Iterator iterator = SequencesKt.toList(ViewGroupKt.getChildren((ViewGroup) view)).iterator();
                while (iterator.hasNext()) {
                    returnViewHierarchy((View) iterator.next());
                }
                returnView((FrameLayout) view);
            }
        }
    }
}
