/*
 * Process-wide singleton that keeps the current asset pack and an mraid source provider in static
 * fields, so every caller shares one pack. It maps paywall-related HTML page kinds to files inside
 * that pack. configure sets both fields, and updateAssetPack replaces only the pack. After either
 * call, mraid.js is copied into the pack's assets directory if it is not already there. Until a
 * pack is set, isConfigured is false and every file lookup returns null.
 */
package fi.selbenix.maggio.library.paywall;

import kotlin.NoWhenBranchMatchedException;

import fi.selbenix.common.Helpers;
import fi.selbenix.maggio.library.assetpacks.AssetPack;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class AssetPackHtmlProvider {
    private static AssetPack assetPack;
    public static final AssetPackHtmlProvider INSTANCE = new AssetPackHtmlProvider();
    private static Function0 mraidFileProvider;

    private AssetPackHtmlProvider() {
    }

    /**
     * Does nothing when no provider has been set or when the provider yields null. The copy
     * happens only when the target is absent, so an existing mraid.js in the pack is left
     * untouched.
     */
    private final void ensureMraidExists() {
        Function0 provider = mraidFileProvider;
        if (provider != null) {
            File mraidSource = (File) provider.invoke();
            if (mraidSource != null) {
                AssetPack currentPack = assetPack;
                // Both shown callers assign the pack just before calling, so the parent directory
                // is the new pack's assets directory.
                File file = new File(currentPack != null ? currentPack.getAssetsDir() : null, "mraid.js");
                if (!file.exists()) {
                    Helpers.copyFile(mraidSource, file);
                }
            }
        }
    }

    /**
     * This getter and the four below each read a fixed file name from the current pack and return
     * null while no pack is set.
     */
    private final File getMeteredArticleOverlayFile() {
        AssetPack currentPack = assetPack;
        if (currentPack != null) {
            return currentPack.getFile("paymeter-overlay.html");
        }
        return null;
    }

    private final File getPaywallOverlayFile() {
        AssetPack currentPack = assetPack;
        if (currentPack != null) {
            return currentPack.getFile("paywall-overlay.html");
        }
        return null;
    }

    private final File getPaywallScreenFile() {
        AssetPack currentPack = assetPack;
        if (currentPack != null) {
            return currentPack.getFile("paywall.html");
        }
        return null;
    }

    private final File getRegisterFile() {
        AssetPack currentPack = assetPack;
        if (currentPack != null) {
            return currentPack.getFile("register.html");
        }
        return null;
    }

    private final File getSignInScreenFile() {
        AssetPack currentPack = assetPack;
        if (currentPack != null) {
            return currentPack.getFile("sign-in.html");
        }
        return null;
    }

    /**
     * Resolves a caller-supplied name rather than a fixed one, and is used for the File case of
     * file().
     */
    private final File htmlFile(String filename) {
        AssetPack currentPack = assetPack;
        if (currentPack != null) {
            return currentPack.getFile(filename);
        }
        return null;
    }

    /**
     * Both arguments must be non-null. The provider is stored before ensureMraidExists runs, so
     * the copy can happen on this first call.
     */
    public final void configure(AssetPack assetPack, Function0 mraidFileProvider) {
        Intrinsics.checkNotNullParameter(assetPack, "assetPack");
        Intrinsics.checkNotNullParameter(mraidFileProvider, "mraidFileProvider");
        AssetPackHtmlProvider.assetPack = assetPack;
        AssetPackHtmlProvider.mraidFileProvider = mraidFileProvider;
        ensureMraidExists();
    }

    /**
     * Each named case maps to a fixed file name inside the current pack, while File carries its
     * own name. The result is null when no pack is set. Any other subtype throws NoWhenBranchMatchedException.
     */
    public final File file(AssetPackHtmlFile assetPackHtmlFile) {
        Intrinsics.checkNotNullParameter(assetPackHtmlFile, "assetPackHtmlFile");
        if (assetPackHtmlFile instanceof AssetPackHtmlFile.File) {
            return htmlFile(((AssetPackHtmlFile.File) assetPackHtmlFile).getFilename());
        }
        if (assetPackHtmlFile instanceof AssetPackHtmlFile.MeteredArticleOverlay) {
            return getMeteredArticleOverlayFile();
        }
        if (assetPackHtmlFile instanceof AssetPackHtmlFile.PaywallOverlay) {
            return getPaywallOverlayFile();
        }
        if (assetPackHtmlFile instanceof AssetPackHtmlFile.PaywallScreen) {
            return getPaywallScreenFile();
        }
        if (assetPackHtmlFile instanceof AssetPackHtmlFile.Register) {
            return getRegisterFile();
        }
        if (assetPackHtmlFile instanceof AssetPackHtmlFile.SignInScreen) {
            return getSignInScreenFile();
        }
        throw new NoWhenBranchMatchedException();
    }

    public final boolean isConfigured() {
        return assetPack != null;
    }

    /**
     * Keeps the provider from an earlier configure. If configure was never called, the provider is
     * null and no mraid.js is copied.
     */
    public final void updateAssetPack(AssetPack assetPack) {
        Intrinsics.checkNotNullParameter(assetPack, "assetPack");
        AssetPackHtmlProvider.assetPack = assetPack;
        ensureMraidExists();
    }
}
