/*
 * Stand-in for the reader's page renderer (native libraries), which is not rebuilt here: pages show
 * as plain views (IssueReadingActivity), so there is nothing to load.
 */
package fi.selbenix.maggio.reader.rendering;

public final class IssueRenderingLifecycle {
    private IssueRenderingLifecycle() {
    }

    /** Loads the renderer's native libraries: none in this build. */
    public static void loadNativeLibraries() {
    }
}
