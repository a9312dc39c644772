/*
 * Names which HTML page to load from an asset pack: fixed paywall, sign-in or registration
 * screens, or any file by filename.
 */
package fi.selbenix.maggio.library.paywall

public sealed class AssetPackHtmlFile {
    public object PaywallOverlay : AssetPackHtmlFile()
    public object PaywallScreen : AssetPackHtmlFile()
    public data class File(val filename: String) : AssetPackHtmlFile()
    public object MeteredArticleOverlay : AssetPackHtmlFile()
    public object SignInScreen : AssetPackHtmlFile()
    public object Register : AssetPackHtmlFile()
}
