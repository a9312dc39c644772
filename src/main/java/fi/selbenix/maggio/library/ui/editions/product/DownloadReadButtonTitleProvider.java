/*
 * Picks the localized caption for an edition's action button: the read title when the edition is
 * among the downloaded editions, otherwise the download title.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import androidx.annotation.NonNull;

import fi.selbenix.editions.DownloadedEdition;
import fi.selbenix.editions.DownloadedEditionsProvider;
import fi.selbenix.editions.Edition;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.util.LocaleContext;

import java.util.Objects;

public final class DownloadReadButtonTitleProvider {
    private final LocaleContext localeContext;
    private final DownloadedEditionsProvider downloadedEditionsProvider;

    public DownloadReadButtonTitleProvider(@NonNull LocaleContext localeContext, @NonNull DownloadedEditionsProvider downloadedEditionsProvider) {
        this.localeContext = localeContext;
        this.downloadedEditionsProvider = downloadedEditionsProvider;
    }

    @NonNull
    public final String buttonTitleForProduct(@NonNull Edition edition) {
        // Scans the downloaded list linearly and stops at the first id match; Objects.equals means
        // a null id matches only another null id. An empty list yields the download title.
        boolean downloaded = false;
        for (DownloadedEdition downloadedEdition : downloadedEditionsProvider.downloadedEditions()) {
            if (Objects.equals(downloadedEdition.getId(), edition.getId())) {
                downloaded = true;
                break;
            }
        }
        return localeContext.getString(downloaded ? R.string.ui_read_issue_button_title : R.string.ui_download_issue_button_title);
    }
}
