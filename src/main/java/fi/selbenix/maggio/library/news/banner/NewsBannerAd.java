/*
 * A news list item for an ad banner, read by Gson from the JSON keys ad_provider, ad_data and id,
 * and always typed as an ad.
 */
package fi.selbenix.maggio.library.news.banner;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import fi.selbenix.maggio.library.news.NewsItem;
import fi.selbenix.maggio.library.util.RawJsonAdapter;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class NewsBannerAd implements NewsItem {

    @SerializedName("ad_provider")
    private final String adProvider;

    /**
     * ad_data is converted by RawJsonAdapter instead of Gson's default String handling.
     */
    @JsonAdapter(RawJsonAdapter.class)
    @SerializedName("ad_data")
    private final String adData;

    @SerializedName("id")
    private final UUID id;

    /**
     * The provider and id must be non-null, but adData may be null.
     */
    public NewsBannerAd(String adProvider, String adData, UUID id) {
        Intrinsics.checkNotNullParameter(adProvider, "adProvider");
        Intrinsics.checkNotNullParameter(id, "id");
        this.adProvider = adProvider;
        this.adData = adData;
        this.id = id;
    }

    public final String getAdData() {
        return adData;
    }

    public final String getAdProvider() {
        return adProvider;
    }

    public final UUID getId() {
        return id;
    }

    @Override
    public NewsItem.NewsItemType getItemType() {
        return NewsItem.NewsItemType.AD;
    }
}
