/*
 * Builds the list of downloaded editions from what OnDiskEditionsProvider reports as stored on
 * disk. It must be called on the main thread. It keeps only entries that say they are ready to be
 * prepared for presentation, and turns each one into a DownloadedEdition that carries its edition
 * id and download date.
 */
package fi.selbenix.editions.internal;

import androidx.annotation.NonNull;

import fi.selbenix.common.Assertions;
import fi.selbenix.editions.DownloadedEdition;
import fi.selbenix.editions.DownloadedEditionsProvider;
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public final class DownloadedEditionsProviderImpl implements DownloadedEditionsProvider {
    @NonNull private final OnDiskEditionsProvider onDiskEditionsProvider;

    public DownloadedEditionsProviderImpl(@NonNull OnDiskEditionsProvider onDiskEditionsProvider) {
        this.onDiskEditionsProvider = onDiskEditionsProvider;
    }

    @NonNull
    @Override
    public List<DownloadedEdition> downloadedEditions() {
        Assertions.assertMainThread();

        // Only the map's values are used, so the result follows their iteration order.
        Collection<OnDiskEditionsProvider.OnDiskData> onDiskEditions = onDiskEditionsProvider.getOnDiskEditions().values();
        List<OnDiskEditionsProvider.OnDiskData> readyEditions = new ArrayList<>();
        for (OnDiskEditionsProvider.OnDiskData onDiskData : onDiskEditions) {
            if (onDiskData.isReadyToBePreparedForPresentation()) {
                readyEditions.add(onDiskData);
            }
        }

        List<DownloadedEdition> result = new ArrayList<>(readyEditions.size());
        // An empty map, or one where no entry is ready, yields an empty list rather than null.
        for (OnDiskEditionsProvider.OnDiskData onDiskData : readyEditions) {
            // Editions without a recorded download date are treated as downloaded now
            Date downloadDate = onDiskData.getDownloadDate();
            result.add(new DownloadedEdition(
                    onDiskData.getEditionId(),
                    downloadDate != null ? downloadDate : new Date()
            ));
        }
        return result;
    }
}
