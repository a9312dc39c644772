/*
 * Chooses which configured layout applies to one feed item by evaluating each candidate's
 * conditional expression against that item. One evaluation context is built per call from the
 * supplied namespace through makeContext. For the item's kind (article, title or banner ad), the
 * matching list in the layout specification is scanned in order, and the first layout whose
 * conditional is true wins. Articles can first be dropped by the specification's ignore
 * expression. Each conditional sees the item through a self overlay namespace, and an evaluation
 * error is logged and counted as false.
 */
package fi.selbenix.maggio.library.n3k;

import kotlin.NoWhenBranchMatchedException;

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode;
import fi.selbenix.common.appconfig.n3k.ItemLayout;
import fi.selbenix.common.appconfig.n3k.LayoutSpecification;

import java.util.Iterator;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class LayoutSelector {
    private final LayoutSpecification layoutSpec;
    private final StylingLog log;
    /**
     * Turns the caller's namespace into the EvaluationContext shared by all conditionals of one
     * layout call.
     */
    private final Function1 makeContext;
    /**
     * Exposed to every conditional as self.root.
     */
    private final ScreenLayouter screenLayouter;

    public LayoutSelector(LayoutSpecification layoutSpec, StylingLog log, Function1 makeContext, ScreenLayouter screenLayouter) {
        Intrinsics.checkNotNullParameter(layoutSpec, "layoutSpec");
        Intrinsics.checkNotNullParameter(log, "log");
        Intrinsics.checkNotNullParameter(makeContext, "makeContext");
        Intrinsics.checkNotNullParameter(screenLayouter, "screenLayouter");
        this.layoutSpec = layoutSpec;
        this.log = log;
        this.makeContext = makeContext;
        this.screenLayouter = screenLayouter;
    }

    /**
     * Returns Ignore, a Layout wrapping the first matching ItemLayout, or NotFound when the list
     * for the item's kind is empty or nothing matches; an ItemInfo of any other subtype throws
     * NoWhenBranchMatchedException.
     */
    public final SelectedLayout layout(ItemInfo itemInfo, EvaluationNamespace namespace) {
        Object articleLayout;
        Object titleLayout;
        Object bannerLayout;
        ItemLayout itemLayout;
        ItemLayout itemLayout2;
        Intrinsics.checkNotNullParameter(itemInfo, "itemInfo");
        Intrinsics.checkNotNullParameter(namespace, "namespace");
        // Built once per call, so every conditional evaluated below starts from the same base
        // context and only adds its own overlay.
        EvaluationContext evaluationContext = (EvaluationContext) this.makeContext.invoke(namespace);
        if (itemInfo instanceof ItemInfo.Article) {
            ExpressionTreeNode ignoreArticles = this.layoutSpec.getIgnoreArticles();
            // The ignore check comes before any layout is tried, so an ignored article gets no
            // layout even if one would match; if the ignore expression throws, it counts as false
            // and the article is laid out normally.
            if (ignoreArticles != null && conditional(ignoreArticles, ((ItemInfo.Article) itemInfo).getInfo(), evaluationContext)) {
                return SelectedLayout.Ignore.INSTANCE;
            }
            // List order is priority: with layouts A (false), B (true) and C (true), B is returned
            // and C's conditional is never evaluated.
            Iterator<ItemLayout> articleLayouts = this.layoutSpec.getArticleLayouts().iterator();
            while (true) {
                if (articleLayouts.hasNext()) {
                    articleLayout = articleLayouts.next();
                    if (conditional(((ItemLayout) articleLayout).getConditional(), ((ItemInfo.Article) itemInfo).getInfo(), evaluationContext)) {
                        break;
                    }
                } else {
                    articleLayout = null;
                    break;
                }
            }
            itemLayout = (ItemLayout) articleLayout;
            if (itemLayout != null) {
                return new SelectedLayout.Layout(itemLayout);
            }
            return SelectedLayout.NotFound.INSTANCE;
        } else if (itemInfo instanceof ItemInfo.Title) {
            Iterator<ItemLayout> titleLayouts = this.layoutSpec.getTitleLayouts().iterator();
            while (true) {
                if (titleLayouts.hasNext()) {
                    titleLayout = titleLayouts.next();
                    if (conditional(((ItemLayout) titleLayout).getConditional(), ((ItemInfo.Title) itemInfo).getInfo(), evaluationContext)) {
                        break;
                    }
                } else {
                    titleLayout = null;
                    break;
                }
            }
            itemLayout2 = (ItemLayout) titleLayout;
            if (itemLayout2 != null) {
                return new SelectedLayout.Layout(itemLayout2);
            }
            return SelectedLayout.NotFound.INSTANCE;
        } else if (!(itemInfo instanceof ItemInfo.BannerAd)) {
            throw new NoWhenBranchMatchedException();
        } else {
            // Titles and banner ads have no ignore expression; only articles can be skipped.
            Iterator<ItemLayout> bannerLayouts = this.layoutSpec.getBannerLayouts().iterator();
            while (true) {
                if (bannerLayouts.hasNext()) {
                    bannerLayout = bannerLayouts.next();
                    if (conditional(((ItemLayout) bannerLayout).getConditional(), ((ItemInfo.BannerAd) itemInfo).getInfo(), evaluationContext)) {
                        break;
                    }
                } else {
                    bannerLayout = null;
                    break;
                }
            }
            itemLayout2 = (ItemLayout) bannerLayout;
            if (itemLayout2 != null) {
                return new SelectedLayout.Layout(itemLayout2);
            }
            return SelectedLayout.NotFound.INSTANCE;
        }
    }

    /**
     * Exposes self.article (the article wrapped in EvaluationNamespaceArticleWrapper),
     * self.articleInfo and self.root to the expression.
     */
    private final boolean conditional(ExpressionTreeNode expressionTreeNode, ArticleInfo articleInfo, EvaluationContext evaluationContext) {
        Map self = MapsKt.mapOf(new Pair("article", new EvaluationNamespaceArticleWrapper(articleInfo.getArticle())), new Pair("articleInfo", articleInfo), new Pair("root", this.screenLayouter));
        boolean matches = false;
        // The self map is layered over the shared context with withOverlayNamespace instead of
        // being put into the namespace given to layout.
        EvaluationContext withOverlayNamespace = evaluationContext.withOverlayNamespace(new MapNamespace(MapsKt.mapOf(new Pair("self", self))));
        try {
            matches = ExpressionEvaluatorKt.evaluateConditional(expressionTreeNode, withOverlayNamespace);
        } catch (Exception e) {
            this.log.warn("Error evaluating layout conditional for article", e, MapsKt.mapOf(new Pair("conditional", expressionTreeNode)));
        }
        return matches;
    }

    /**
     * Title conditionals see only self.titleInfo and self.root.
     */
    private final boolean conditional(ExpressionTreeNode expressionTreeNode, TitleInfo titleInfo, EvaluationContext evaluationContext) {
        Map self = MapsKt.mapOf(new Pair("titleInfo", titleInfo), new Pair("root", this.screenLayouter));
        boolean matches = false;
        EvaluationContext withOverlayNamespace = evaluationContext.withOverlayNamespace(new MapNamespace(MapsKt.mapOf(new Pair("self", self))));
        try {
            matches = ExpressionEvaluatorKt.evaluateConditional(expressionTreeNode, withOverlayNamespace);
        } catch (Exception e) {
            this.log.warn("Error evaluating layout conditional for title", e, MapsKt.mapOf(new Pair("conditional", expressionTreeNode)));
        }
        return matches;
    }

    /**
     * Banner ad info is placed under the key titleInfo, so banner conditionals read it as
     * self.titleInfo; warnings use the same text as the title overload.
     */
    private final boolean conditional(ExpressionTreeNode expressionTreeNode, BannerAdInfo bannerAdInfo, EvaluationContext evaluationContext) {
        Map self = MapsKt.mapOf(new Pair("titleInfo", bannerAdInfo), new Pair("root", this.screenLayouter));
        boolean matches = false;
        EvaluationContext withOverlayNamespace = evaluationContext.withOverlayNamespace(new MapNamespace(MapsKt.mapOf(new Pair("self", self))));
        try {
            matches = ExpressionEvaluatorKt.evaluateConditional(expressionTreeNode, withOverlayNamespace);
        } catch (Exception e) {
            this.log.warn("Error evaluating layout conditional for title", e, MapsKt.mapOf(new Pair("conditional", expressionTreeNode)));
        }
        return matches;
    }
}
