/*
 * Describes one tab read from JSON, with snake_case keys mapped to public fields through Gson
 * annotations. Getters derive values the JSON may leave out: an identifier from the name, an
 * integer pinning from a string, a product tag array from a single tag, and a springboard
 * configuration from a bare tab list. The springboard configuration is cached after it is first
 * found. equals and hashCode compare the same set of fields, arrays by content, and both leave out
 * requestToken.
 */
package fi.selbenix.maggio.library.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import fi.selbenix.maggio.library.editorialpicks.EditorialPicksConfiguration;
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration;
import fi.selbenix.maggio.library.util.RawJsonAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class TabConfiguration {
    /**
     * Integer codes returned by getPinning. PINNING_NONE covers both a missing pinning string and
     * an unrecognised one.
     */
    public static final int PINNING_LEFT = 1;
    public static final int PINNING_NONE = 0;
    public static final int PINNING_RIGHT = 2;
    /**
     * Filled by the first getSpringboardConfig call that finds a config. equals and hashCode
     * include this field, so their results for an object can differ before and after that call.
     */
    private SpringboardConfig _springboardConfig;
    @JsonAdapter(RawJsonAdapter.class)
    @SerializedName("analytics_data")
    public String analyticsData;
    @SerializedName("url_content")
    public String contentUrl;
    @SerializedName("editorial_picks")
    public EditorialPicksConfiguration editorialPicksConfiguration;
    /**
     * When null, getIdentifier derives a value from name instead.
     */
    private String identifier;
    @SerializedName("main_product_tags")
    public String[] mainProductTags;
    public String name;
    @SerializedName("news_feed_config")
    public NewsFeedClientConfiguration newsFeedConfig;
    @SerializedName("organization_tag")
    public String organizationTag;
    /**
     * Raw string form of the pinning. Only the exact strings "left" and "right" are mapped by
     * getPinning.
     */
    public String pinning;
    @SerializedName("product_tag")
    public String productTag;
    @SerializedName("product_tags")
    public String[] productTags;
    @SerializedName("publish_date_additional_secondary_product_tags")
    public String[] publishDateAdditionalSecondaryProductTags;
    @SerializedName("publish_date_timezone")
    public String publishDateTimezone;
    @SerializedName("related_push_topic_id")
    public String relatedPushTopicId;
    @SerializedName("url_content_request_token")
    public String requestToken;
    @SerializedName("secondary_product_tags")
    public String[] secondaryProductTags;
    @SerializedName("springboard_config")
    public SpringboardConfig springboardConfig;
    @SerializedName("springboard_tabs")
    public String[] springboardTabs;
    @SerializedName("title")
    public String title;
    @SerializedName("url_content_token_fragment_key")
    public String urlContentTokenFragmentKey;

    /**
     * Source-only marker for the PINNING_ integer constants, with no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Pinning {
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TabConfiguration tabConfiguration = (TabConfiguration) obj;
        // Array fields are compared element by element. requestToken is not compared, so two tabs
        // that differ only in it are equal.
        if (!Arrays.equals(this.mainProductTags, tabConfiguration.mainProductTags) || !Objects.equals(this.identifier, tabConfiguration.identifier) || !Objects.equals(this.name, tabConfiguration.name) || !Objects.equals(this.title, tabConfiguration.title) || !Arrays.equals(this.secondaryProductTags, tabConfiguration.secondaryProductTags) || !Objects.equals(this.productTag, tabConfiguration.productTag) || !Arrays.equals(this.productTags, tabConfiguration.productTags) || !Objects.equals(this.organizationTag, tabConfiguration.organizationTag) || !Objects.equals(this.newsFeedConfig, tabConfiguration.newsFeedConfig) || !Objects.equals(this.contentUrl, tabConfiguration.contentUrl) || !Arrays.equals(this.publishDateAdditionalSecondaryProductTags, tabConfiguration.publishDateAdditionalSecondaryProductTags) || !Objects.equals(this.publishDateTimezone, tabConfiguration.publishDateTimezone) || !Arrays.equals(this.springboardTabs, tabConfiguration.springboardTabs) || !Objects.equals(this.springboardConfig, tabConfiguration.springboardConfig) || !Objects.equals(this.pinning, tabConfiguration.pinning) || !Objects.equals(this.editorialPicksConfiguration, tabConfiguration.editorialPicksConfiguration) || !Objects.equals(this.analyticsData, tabConfiguration.analyticsData) || !Objects.equals(this.relatedPushTopicId, tabConfiguration.relatedPushTopicId) || !Objects.equals(this.urlContentTokenFragmentKey, tabConfiguration.urlContentTokenFragmentKey) || !Objects.equals(this._springboardConfig, tabConfiguration._springboardConfig)) {
            return false;
        }
        return true;
    }

    public String getIdentifier() {
        String identifier = this.identifier;
        if (identifier != null) {
            return identifier;
        }
        // The fallback lowercases the name in the root locale and removes spaces only; for
        // example, "Local News" gives "localnews".
        String name = this.name;
        if (name == null) {
            // With neither an identifier nor a name, a new random UUID is returned on each call,
            // so repeated calls give different values.
            return UUID.randomUUID().toString();
        }
        return name.toLowerCase(Locale.ROOT).replace(" ", "");
    }

    public int getPinning() {
        // The match is exact and case-sensitive, so "Left" or null gives PINNING_NONE.
        if ("left".equals(this.pinning)) {
            return PINNING_LEFT;
        }
        if ("right".equals(this.pinning)) {
            return PINNING_RIGHT;
        }
        return PINNING_NONE;
    }

    public String[] getProductTags() {
        // productTags takes precedence over productTag. A single tag is wrapped in a new
        // one-element array on each call, and null means neither is set.
        String[] productTags = this.productTags;
        if (productTags != null) {
            return productTags;
        }
        String productTag = this.productTag;
        if (productTag != null) {
            return new String[]{productTag};
        }
        return null;
    }

    public SpringboardConfig getSpringboardConfig() {
        // Lookup order is the cached value, then the explicit springboard_config, then a config
        // built from springboard_tabs. A null result is not cached, so the lookup repeats on the
        // next call.
        SpringboardConfig cached = this._springboardConfig;
        if (cached != null) {
            return cached;
        }
        SpringboardConfig springboardConfig = this.springboardConfig;
        if (springboardConfig != null) {
            this._springboardConfig = springboardConfig;
            return springboardConfig;
        }
        // Older configurations only list the springboard tabs; build a config from them.
        String[] springboardTabs = this.springboardTabs;
        if (springboardTabs != null) {
            // Only the tab list is filled in, and the other six constructor arguments are null.
            SpringboardConfig created = new SpringboardConfig(Arrays.asList(springboardTabs), null, null, null, null, null, null);
            this._springboardConfig = created;
            return created;
        }
        return null;
    }

    public int hashCode() {
        // Combines Objects.hash over the non-array fields with Arrays.hashCode of the five arrays
        // by repeated multiplication by 31. It covers exactly the fields equals compares, so equal
        // tabs hash alike.
        return (((((((((Objects.hash(new Object[]{this.identifier, this.name, this.title, this.productTag, this.organizationTag, this.newsFeedConfig, this.contentUrl, this.publishDateTimezone, this.springboardConfig, this.pinning, this.editorialPicksConfiguration, this.analyticsData, this.relatedPushTopicId, this.urlContentTokenFragmentKey, this._springboardConfig}) * 31) + Arrays.hashCode(this.mainProductTags)) * 31) + Arrays.hashCode(this.secondaryProductTags)) * 31) + Arrays.hashCode(this.productTags)) * 31) + Arrays.hashCode(this.publishDateAdditionalSecondaryProductTags)) * 31) + Arrays.hashCode(this.springboardTabs);
    }

    public boolean isNewsTab() {
        // A news tab needs a news feed config and none of productTags, productTag, mainProductTags
        // or secondaryProductTags. publishDateAdditionalSecondaryProductTags is not checked.
        return this.newsFeedConfig != null && getProductTags() == null && this.productTag == null && this.mainProductTags == null && this.secondaryProductTags == null;
    }

    /**
     * Setting null brings back the fallback that getIdentifier derives from name.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String toString() {
        // Prints the raw identifier field, not getIdentifier, and leaves out title,
        // relatedPushTopicId, urlContentTokenFragmentKey, requestToken and the cached config. Two
        // tabs can therefore print the same text and still be unequal.
        StringBuilder sb = new StringBuilder("TabConfiguration{mainProductTags=");
        sb.append(Arrays.toString(this.mainProductTags));
        sb.append(", identifier='");
        sb.append(this.identifier);
        sb.append("', name='");
        sb.append(this.name);
        sb.append("', secondaryProductTags=");
        sb.append(Arrays.toString(this.secondaryProductTags));
        sb.append(", productTag='");
        sb.append(this.productTag);
        sb.append("', productTags=");
        sb.append(Arrays.toString(this.productTags));
        sb.append(", organizationTag='");
        sb.append(this.organizationTag);
        sb.append("', newsFeedConfig=");
        sb.append(this.newsFeedConfig);
        sb.append(", contentUrl='");
        sb.append(this.contentUrl);
        sb.append("', publishDateAdditionalSecondaryProductTags=");
        sb.append(Arrays.toString(this.publishDateAdditionalSecondaryProductTags));
        sb.append(", publishDateTimezone='");
        sb.append(this.publishDateTimezone);
        sb.append("', springboardTabs=");
        sb.append(Arrays.toString(this.springboardTabs));
        sb.append(", springboardConfig=");
        sb.append(this.springboardConfig);
        sb.append(", pinning='");
        sb.append(this.pinning);
        sb.append("', editorialPicksConfiguration=");
        sb.append(this.editorialPicksConfiguration);
        sb.append(", analyticsData='");
        sb.append(this.analyticsData);
        sb.append("'}");
        return sb.toString();
    }
}
