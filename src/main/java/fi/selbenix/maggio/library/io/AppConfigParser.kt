/*
 * Reads one JSON configuration string and fills a caller-supplied AppConfig in place with colors,
 * tab-bar sizes and fonts, news and feed settings, tab layout, top and bottom bars, miniplayer, a
 * books flag and OAuth2 settings. Only parse is public; it runs the private section parsers in a
 * fixed order, and some steps read fields that earlier steps or the caller set. Colors become
 * ColorGroup values with a dark and a light variant, where a key may hold either one color string
 * or an object with both variants. An exception stops the remaining steps and is logged, and
 * fields already written stay set.
 */
package fi.selbenix.maggio.library.io

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.fasterxml.jackson.databind.ObjectMapper
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.ColorGroupKt
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.extensions.nonEmptyString
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.io.model.MiniplayerConfig
import fi.selbenix.maggio.library.io.model.OAuth2Config
import fi.selbenix.maggio.library.model.ArticleCloseMode
import fi.selbenix.maggio.library.model.CmpConfig
import fi.selbenix.maggio.library.model.SpecialTabConfig
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.ArticleViewTopBarScrollBehavior
import fi.selbenix.maggio.library.news.FeedConfig
import fi.selbenix.maggio.library.news.NewsConfig
import fi.selbenix.maggio.library.news.RemoteArticlesConfig
import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.config.AppUiConfiguration
import fi.selbenix.maggio.library.ui.config.ArticleConfig
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfiguration
import fi.selbenix.maggio.library.ui.config.ButtonConfig
import fi.selbenix.maggio.library.ui.config.CaseMode
import fi.selbenix.maggio.library.ui.config.NavigationMode
import fi.selbenix.maggio.library.ui.config.SearchConfig
import fi.selbenix.maggio.library.ui.config.SectionConfig
import fi.selbenix.maggio.library.ui.config.TitleConfig
import fi.selbenix.maggio.library.ui.config.ToggleButtonConfig
import fi.selbenix.maggio.library.ui.config.TopBarConfig
import fi.selbenix.maggio.library.ui.config.colors.AppColorConfiguration
import fi.selbenix.maggio.library.ui.config.colors.ReaderColorConfiguration
import fi.selbenix.maggio.library.ui.config.colors.TabBarColorConfiguration
import fi.selbenix.maggio.library.ui.view.styles.TextViewStyle
import fi.selbenix.maggio.library.ui.view.styles.typefaceFromName
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.util.Locale

/**
 * Holds no parsing state between calls; the Context is used only to resolve resource colors
 * through ContextCompat.getColor, which serve as defaults whenever the JSON gives no usable color.
 */
class AppConfigParser(private val context: Context) {

    /**
     * Returns defaultGroup when json is null or when the two-argument overload finds no usable
     * color, so callers always get a non-null group.
     */
    private fun colorGroupParser(key: String, json: JSONObject?, defaultGroup: ColorGroup): ColorGroup {
        return json?.let { colorGroupParser(key, it) } ?: defaultGroup
    }

    /**
     * A missing key skips parsing and returns defaultGroup; a present but incomplete value also
     * ends in defaultGroup through colorGroupParser.
     */
    private fun getColorWithFallBack(key: String, json: JSONObject, defaultGroup: ColorGroup): ColorGroup {
        return if (json.has(key)) colorGroupParser(key, json, defaultGroup) else defaultGroup
    }

    /**
     * Accepts two shapes: an object with "dark" and "light" entries, or a single color string. It
     * returns null when neither shape yields a complete pair, for example {"dark": ...} with no
     * "light".
     */
    private fun colorGroupParser(key: String, json: JSONObject): ColorGroup? {
        val colorObject = json.optJSONObject(key)

        if (colorObject == null) {
            // A plain string applies the same color to both the dark and light variants.
            val colorString = json.nonEmptyString(key)
            if (colorString != null) {
                // Color.parseColor throws IllegalArgumentException on an unrecognised string;
                // nothing here catches it, so it reaches the catch in parse and skips every later
                // step.
                val color = Color.parseColor(ColorGroupKt.getColorString(colorString))
                return ColorGroup(color, color)
            }
        } else {
            // Both variants must be present; a missing "light" makes the whole group null rather
            // than a half-filled pair.
            val dark = getOptColor("dark", colorObject)
            if (dark != null) {
                val light = getOptColor("light", colorObject)
                if (light != null) {
                    return ColorGroup(dark, light)
                }
            }
        }
        return null
    }

    /**
     * Same as the ColorGroup overload, but the int default is wrapped with the single-color
     * ColorGroup constructor for both the missing-key and the unparsable-value case.
     */
    private fun getColorWithFallBack(key: String, json: JSONObject, defaultColor: Int): ColorGroup {
        return if (json.has(key)) colorGroupParser(key, json, ColorGroup(defaultColor)) else ColorGroup(defaultColor)
    }

    /**
     * getString throws JSONException when the key is absent, so callers check has() first, as
     * getOptColor does.
     */
    private fun getColorString(key: String, json: JSONObject): String {
        val hex = json.getString(key)
        return ColorGroupKt.getColorString(hex)
    }

    /**
     * Returns null for a null object or a missing key; a present value that is not an array makes
     * getJSONArray throw.
     */
    private fun getJSONArray(key: String, json: JSONObject?): JSONArray? {
        if (json == null) {
            return null
        } else if (json.has(key)) {
            return json.getJSONArray(key)
        }
        return null
    }

    /**
     * Returns null for a null object or a missing key; a present value that is not an object makes
     * getJSONObject throw.
     */
    private fun getJSONObject(key: String, json: JSONObject?): JSONObject? {
        if (json == null) {
            return null
        } else if (json.has(key)) {
            return json.getJSONObject(key)
        }
        return null
    }

    /**
     * Absent key gives null so colorGroupParser can reject an incomplete dark/light pair; a
     * malformed value throws instead of returning null.
     */
    private fun getOptColor(key: String, json: JSONObject): Int? {
        return if (json.has(key)) {
            Color.parseColor(getColorString(key, json))
        } else {
            null
        }
    }

    /**
     * These three sentinel names mark tabs that parseTabConfigs moves out of the normal tab list
     * into SpecialTabsConfiguration.
     */
    private fun isSpecialTab(tab: String) = listOf("_bookmarks_", "_downloads_", "_settings_").contains(tab)

    /**
     * Deep-merges two JSON objects with d1 taking precedence: for each key in either object the d1
     * value is kept, except that two nested objects are merged recursively. Example: d1
     * {"a":1,"o":{"x":1}} and d2 {"a":2,"b":3,"o":{"y":2}} give {"a":1,"b":3,"o":{"x":1,"y":2}}.
     * When one side is null the other is returned as is, not copied.
     */
    private fun mergeJSONDict(d1: JSONObject?, d2: JSONObject?): JSONObject? {
        if (d1 == null && d2 == null) {
            return null
        } else if (d1 == null) {
            return d2
        } else if (d2 == null) {
            return d1
        }

        // Collects the union of both key sets so keys present only in d2 are also carried into the
        // result.
        val keys = mutableSetOf<String>()
        for (key in d1.keys().asSequence()) {
            keys.add(key)
        }
        for (key in d2.keys().asSequence()) {
            keys.add(key)
        }

        val ret = JSONObject()
        for (key in keys) {
            var val1: Any? = if (d1.has(key)) d1.get(key) else null
            val val2: Any? = if (d2.has(key)) d2.get(key) else null

            if (val1 != null) {
                // Only an exact JSONObject class on the d1 side triggers recursion; any other d1
                // value simply replaces the d2 value.
                if (val1.javaClass == JSONObject::class.java && val2 != null) {
                    val1 = mergeJSONDict(val1 as JSONObject, val2 as JSONObject)
                }
                ret.put(key, val1)
            } else {
                ret.put(key, val2)
            }
        }
        return ret
    }

    /**
     * Starts from built-in dark/light defaults and resource paywall colors, merges local over
     * remote JSON, then applies top-level color keys and afterwards the same keys inside
     * "article_display". Because the nested block is read second, "article_display" colors
     * override top-level ones; any key missing at both levels keeps its default.
     */
    private fun parseArticlesDisplayConfig(localConfig: JSONObject?, remoteConfig: JSONObject?): NewsArticlesDisplayConfiguration {
        var defaultElement = ColorGroup(Color.parseColor("#000000"), Color.parseColor("#ffffff"))
        var articleBrowserTintColor = ColorGroup(Color.parseColor("#ffffff"), Color.parseColor("#000000"))
        var articleBrowserForegroundColor = ColorGroup(Color.parseColor("#b5b5b5"), Color.parseColor("#4a4a4a"))
        var articleBrowserDividerColor = ColorGroup(Color.parseColor("#141414"), Color.parseColor("#ebebeb"))
        // Stored as the enum's value rather than the enum itself, which is what
        // NewsArticlesDisplayConfiguration receives.
        var articleCloseMode = ArticleCloseMode.CLOSE_BUTTON.value
        var showArticleCounter = false
        var allowWebViewUserZoom = false
        var paymeterBackgroundColor = ColorGroup(ContextCompat.getColor(context, R.color.m_paywall_meter_strip_background))
        var paymeterTextColor = ColorGroup(ContextCompat.getColor(context, R.color.m_paywall_meter_strip_text))

        // Local is passed first so per-tab settings win over the shared news settings on every
        // conflicting key.
        val displayConfig = mergeJSONDict(localConfig, remoteConfig)
        if (displayConfig != null) {
            defaultElement = colorGroupParser("article_browser_background_color", displayConfig, defaultElement)
            articleBrowserTintColor = colorGroupParser("article_browser_tint_color", displayConfig, articleBrowserTintColor)
            articleBrowserForegroundColor = colorGroupParser("article_browser_foreground_color", displayConfig, articleBrowserForegroundColor)
            articleBrowserDividerColor = colorGroupParser("article_browser_divider_color", displayConfig, articleBrowserDividerColor)

            if (displayConfig.has("article_display")) {
                val articleDisplayConfig = displayConfig.getJSONObject("article_display")
                if (articleDisplayConfig.has("article_close_mode")) {
                    val articleCloseModeRaw = articleDisplayConfig.getString("article_close_mode")
                    try {
                        // Locale.ROOT keeps uppercasing independent of the device locale, so
                        // "close_button" becomes CLOSE_BUTTON everywhere. valueOf throws for
                        // unknown names, which is caught below and leaves the CLOSE_BUTTON
                        // default.
                        articleCloseMode = ArticleCloseMode.valueOf(articleCloseModeRaw.uppercase(Locale.ROOT)).value
                    } catch (ignored: Exception) {
                        Log.warn("article_close_mode = $articleCloseModeRaw not supported")
                    }
                }
                if (articleDisplayConfig.has("show_article_counter")) {
                    // getBoolean throws when the value cannot be read as a boolean; that exception
                    // is not caught here.
                    showArticleCounter = articleDisplayConfig.getBoolean("show_article_counter")
                }
                allowWebViewUserZoom = articleDisplayConfig.optBoolean("webview_allow_user_zoom", false)
                // The paymeter colors are read only from "article_display", never from the top
                // level of the merged config.
                paymeterBackgroundColor = getColorWithFallBack("paymeter_background_color", articleDisplayConfig, paymeterBackgroundColor)
                paymeterTextColor = getColorWithFallBack("paymeter_text_color", articleDisplayConfig, paymeterTextColor)
                defaultElement = colorGroupParser("article_browser_background_color", articleDisplayConfig, defaultElement)
                articleBrowserTintColor = colorGroupParser("article_browser_tint_color", articleDisplayConfig, articleBrowserTintColor)
                articleBrowserForegroundColor = colorGroupParser("article_browser_foreground_color", articleDisplayConfig, articleBrowserForegroundColor)
                articleBrowserDividerColor = colorGroupParser("article_browser_divider_color", articleDisplayConfig, articleBrowserDividerColor)
            }
        }
        return NewsArticlesDisplayConfiguration(defaultElement, articleBrowserTintColor, articleBrowserForegroundColor, articleBrowserDividerColor, showArticleCounter, paymeterBackgroundColor, paymeterTextColor, articleCloseMode, allowWebViewUserZoom)
    }

    /**
     * Only the key's presence matters; its contents are never read, and an absent key leaves
     * hasBooksConfig unchanged.
     */
    private fun parseBooksConfig(config: AppConfig, json: JSONObject) {
        if (json.has("books_config")) {
            config.hasBooksConfig = true
        }
    }

    /**
     * Without "bottom_tab_bar_configuration" the configuration falls back to
     * BottomTabBarConfiguration.defaultConfig(). Otherwise each color is parsed without a default,
     * so an absent or incomplete color becomes null and is passed through as such.
     */
    private fun parseBottomTabBarConfiguration(config: AppConfig, json: JSONObject) {
        if (!json.has("bottom_tab_bar_configuration")) {
            config.bottomTabBarConfiguration = BottomTabBarConfiguration.defaultConfig()
            return
        }

        val bottomBarConfigJson = json.getJSONObject("bottom_tab_bar_configuration")
        val backgroundColor = colorGroupParser("background_color", bottomBarConfigJson)
        val activeIconColor = colorGroupParser("active_icon_color", bottomBarConfigJson)
        val inactiveIconColor = colorGroupParser("inactive_icon_color", bottomBarConfigJson)
        val fontName = bottomBarConfigJson.optString("font_name").ifNotNullOrBlank()
        // The size is read as a double and narrowed to Float when building the configuration; an
        // absent key stays null.
        val fontSize = if (bottomBarConfigJson.has("font_size")) bottomBarConfigJson.getDouble("font_size") else null
        val separatorColor = colorGroupParser("separator_color", bottomBarConfigJson)
        val hideTitles = bottomBarConfigJson.optBoolean("hide_titles", false)
        config.bottomTabBarConfiguration = BottomTabBarConfiguration(backgroundColor, activeIconColor, inactiveIconColor, fontName, fontSize?.toFloat(), separatorColor, hideTitles)
    }

    /**
     * Builds AppColorConfiguration from many top-level color keys, each falling back to a resource
     * color or Color.TRANSPARENT when the key is absent or unparsable. Several Kotlin names differ
     * from their JSON keys, such as libraryTitleColor reading "secondary_issues_title_color" and
     * the special-button colors reading "purchase_button_*" keys.
     */
    private fun parseColorsConfiguration(config: AppConfig, json: JSONObject) {
        val newsTitleColor = getColorWithFallBack(key = "news_title_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_latest_issues_news_title_color)))
        val libraryTintColor = getColorWithFallBack(key = "library_tint_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_default_color_accent)))
        val newsBackgroundColor = getColorWithFallBack(key = "news_background_color", json = json, defaultColor = (android.graphics.Color.TRANSPARENT))
        val thumbnailTitleColor = getColorWithFallBack(key = "thumbnail_title_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_main_latest_issues_issue_title_color)))
        val libraryBackgroundColor = getColorWithFallBack(key = "library_background_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_window_bg_color)))
        val productBackgroundColor = getColorWithFallBack(key = "product_background_color", json = json, defaultColor = (android.graphics.Color.TRANSPARENT))
        val primaryButtonTextColor = getColorWithFallBack(key = "primary_button_text_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_button_text)))
        val primaryButtonTintColor = getColorWithFallBack(key = "primary_button_tint_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_button_background)))
        val purchaseButtonTextColor = getColorWithFallBack(key = "purchase_button_text_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_special_button_text)))
        val purchaseButtonTintColor = getColorWithFallBack(key = "purchase_button_tint_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_special_button_background)))
        val mainIssuesBackgroundColor = getColorWithFallBack(key = "main_issues_background_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_main_latest_issues_gradient_background_2)))
        val libraryTitleColor = getColorWithFallBack(key = "secondary_issues_title_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_secondary_latest_issues_title_color)))
        val issueDetailBackgroundColor = getColorWithFallBack(key = "issue_detail_background_color", json = json, defaultColor = (android.graphics.Color.TRANSPARENT))
        val primaryButtonBackgroundColor = getColorWithFallBack(key = "primary_button_background_color", json = json, defaultColor = (android.graphics.Color.TRANSPARENT))
        val purchaseButtonBackgroundColor = getColorWithFallBack(key = "purchase_button_background_color", json = json, defaultColor = (android.graphics.Color.TRANSPARENT))
        val secondaryIssuesBackgroundColor = getColorWithFallBack(key = "secondary_issues_background_color", json = json, defaultColor = (android.graphics.Color.TRANSPARENT))
        val primaryButtonDisabledTextColor = getColorWithFallBack(key = "primary_button_disabled_text_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_button_text_disabled)))
        val specialButtonDisabledTextColor = getColorWithFallBack(key = "purchase_button_disabled_text_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_special_button_text)))
        val librarySegmentedControlTintColor = getColorWithFallBack(key = "library_segmented_control_tint_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_default_color_accent)))
        val primaryButtonHighlightedTextColor = getColorWithFallBack(key = "primary_button_highlighted_text_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_button_text)))
        val specialButtonHighlightedTextColor = getColorWithFallBack(key = "purchase_button_highlighted_text_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_special_button_text)))

        // Calls colorGroupParser directly instead of getColorWithFallBack, which gives the same
        // result: the resource default for a missing or unusable value.
        val tabBarBackgroundColor = colorGroupParser(key = "tab_bar_background_color", json = json, defaultGroup = ColorGroup(ContextCompat.getColor(context, R.color.m_tab_bar_background)))
        val tabBarTintColor = getColorWithFallBack(key = "tab_bar_tint_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_tab_bar_title)))
        val tabBarSelectionColor = getColorWithFallBack(key = "tab_bar_selection_view_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_tab_bar_indicator)))
        val tabBarSelectedItemTitleColor = getColorWithFallBack(key = "tab_bar_selected_item_title_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_tab_bar_title)))
        val tabBarSelectedItemTintColor = getColorWithFallBack(key = "tab_bar_selected_item_tint_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_tab_bar_indicator)))
        val tabBarUnselectedItemTintColor = getColorWithFallBack(key = "tab_bar_unselected_item_tint_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_tab_bar_title_unselected)))
        val tabBarUnselectedItemTitleColor = getColorWithFallBack(key = "tab_bar_unselected_item_title_color", json = json, defaultColor = (ContextCompat.getColor(context, R.color.m_tab_bar_title_unselected)))
        val tabBarSelectionViewBackgroundColor = getColorWithFallBack(key = "tab_bar_selection_view_background_color", json = json, defaultColor = (android.graphics.Color.TRANSPARENT))

        // Gradient colors are a plain Int list, not ColorGroups, so there is no dark/light
        // distinction for them.
        val mainIssuesBackgroundGradientColors = mutableListOf<Int>()
        if (json.has("main_issues_background_gradient_colors")) {
            val colorArray = getJSONArray("main_issues_background_gradient_colors", json)
            val numberOfColors = colorArray?.length() ?: 0
            for (i in 0 until numberOfColors) {
                // Entries are prefixed with "#" and passed straight to Color.parseColor, bypassing
                // getColorString, so they must be bare hex such as "ff0000", which becomes
                // "#ff0000". An empty array yields an empty IntArray.
                val colorStr = "#" + colorArray?.getString(i)
                mainIssuesBackgroundGradientColors.add(Color.parseColor(colorStr))
            }
        } else {
            // Without the key the gradient holds exactly one transparent color rather than being
            // empty.
            mainIssuesBackgroundGradientColors.add(android.graphics.Color.TRANSPARENT)
        }

        val tabBarColorConfiguration = TabBarColorConfiguration(
            tabBarBackgroundColor,
            tabBarTintColor,
            tabBarSelectionColor,
            tabBarSelectedItemTitleColor,
            tabBarSelectedItemTintColor,
            tabBarUnselectedItemTintColor,
            tabBarUnselectedItemTitleColor,
            tabBarSelectionViewBackgroundColor
        )

        // Reader colors come from the nested "maggio_reader" object in the same top-level JSON.
        val readerColorsConfiguration = parseReaderColorsConfiguration(json)

        config.colorsConfiguration = AppColorConfiguration(newsTitleColor,
                libraryTintColor,
                newsBackgroundColor,
                thumbnailTitleColor,
                libraryBackgroundColor,
                productBackgroundColor,
                primaryButtonTextColor,
                primaryButtonTintColor,
                purchaseButtonTextColor,
                purchaseButtonTintColor,
                mainIssuesBackgroundColor,
                libraryTitleColor,
                issueDetailBackgroundColor,
                primaryButtonBackgroundColor,
                purchaseButtonBackgroundColor,
                secondaryIssuesBackgroundColor,
                primaryButtonDisabledTextColor,
                specialButtonDisabledTextColor,
                librarySegmentedControlTintColor,
                primaryButtonHighlightedTextColor,
                specialButtonHighlightedTextColor,
                mainIssuesBackgroundGradientColors.toIntArray(),
                tabBarColorConfiguration,
                readerColorsConfiguration
        )
    }

    /**
     * Builds a FeedConfig from a tab's or the news section's "news_feed_config". Analytics data is
     * converted into a map with Jackson; any failure leaves it empty. The display configuration
     * reads only the four browser colors and fixes the rest: no article counter, resource paymeter
     * colors, "close_button" close mode and no user zoom.
     */
    private fun parseFeedConfig(jsonObject: JSONObject?): FeedConfig {
        val analyticsData = jsonObject?.optJSONObject("analyticsData") ?: JSONObject()
        var analytics: Map<String, Any?> = mapOf()
        try {
            val objectMapper = ObjectMapper()
            // The JSON text is round-tripped through ObjectMapper to get plain Kotlin collections
            // instead of org.json types; a conversion error is swallowed and the empty map
            // remains.
            analytics = objectMapper.readValue(analyticsData.toString(), HashMap::class.java) as? Map<String, Any?> ?: mapOf()
        } catch (ignored: Exception) { }

        var defaultElement = ColorGroup(Color.parseColor("#000000"), Color.parseColor("#ffffff"))
        var articleBrowserTintColor = ColorGroup(Color.parseColor("#ffffff"), Color.parseColor("#000000"))
        var articleBrowserForegroundColor = ColorGroup(Color.parseColor("#b5b5b5"), Color.parseColor("#4a4a4a"))
        var articleBrowserDividerColor = ColorGroup(Color.parseColor("#141414"), Color.parseColor("#ebebeb"))
        // A null jsonObject is fine here because the three-argument colorGroupParser returns the
        // default for null input.
        defaultElement = colorGroupParser("article_browser_background_color", jsonObject, defaultElement)
        articleBrowserTintColor = colorGroupParser("article_browser_tint_color", jsonObject, articleBrowserTintColor)
        articleBrowserForegroundColor = colorGroupParser("article_browser_foreground_color", jsonObject, articleBrowserForegroundColor)
        articleBrowserDividerColor = colorGroupParser("article_browser_divider_color", jsonObject, articleBrowserDividerColor)

        val displayConfig = NewsArticlesDisplayConfiguration(defaultElement, articleBrowserTintColor, articleBrowserForegroundColor, articleBrowserDividerColor, false, ColorGroup(ContextCompat.getColor(context, R.color.m_paywall_meter_strip_background)), ColorGroup(ContextCompat.getColor(context, R.color.m_paywall_meter_strip_text)), "close_button", false)

        var mergeConfig: NewsFeedMergeConfiguration? = null
        try {
            val mergeJsonObject = jsonObject?.optJSONObject("merge")
            // With no "merge" object, "{}" is deserialized, so a merge configuration is still
            // produced from an empty object; only a Jackson failure leaves mergeConfig null.
            val rawJson = if (jsonObject == null || mergeJsonObject == null) "{}" else mergeJsonObject.toString()
            val objectMapper = ObjectMapper()
            mergeConfig = objectMapper.readValue(rawJson, NewsFeedMergeConfiguration::class.java) as NewsFeedMergeConfiguration
        } catch (ignored: Exception) { }

        // Null analytics values are dropped, so {"a":"x","b":null} yields {"a":"x"}, which makes
        // the non-null assertion in mapValues hold.
        return FeedConfig(analytics.filterValues { it != null }.mapValues { it.value!! }, displayConfig, mergeConfig)
    }

    /**
     * An absent "miniplayer" object leaves miniplayerConfig unchanged; each color becomes null
     * when absent or incomplete.
     */
    private fun parseMiniplayerConfiguration(config: AppConfig, json: JSONObject) {
        val miniplayer = json.optJSONObject("miniplayer") ?: return
        val backgroundColor = colorGroupParser("background_color", miniplayer)
        val tintColor = colorGroupParser("tint_color", miniplayer)
        val progressColor = colorGroupParser("progress_color", miniplayer)
        val progressBarColor = colorGroupParser("progress_bar_color", miniplayer)
        config.miniplayerConfig = MiniplayerConfig(backgroundColor, tintColor, progressColor, progressBarColor)
    }

    /**
     * Builds NewsConfig from the top-level "news" object; a null object leaves newsConfig
     * unchanged.
     */
    private fun parseNewsConfig(config: AppConfig, json: JSONObject?) {
        if (json == null) {
            return
        }

        var remoteArticlesConfig: RemoteArticlesConfig? = null
        if (json.has("articles_base_url")) {
            // The URL constructor throws MalformedURLException on a bad address, which reaches
            // parse's catch and skips the rest of that method.
            val articlesURL = URL(json.getString("articles_base_url"))
            // The whole news object acts as the remote side with no local side, so its own
            // top-level and "article_display" values apply.
            var articlesDisplayConfiguration = parseArticlesDisplayConfig(null, json)
            var defaultElement = ColorGroup(Color.parseColor("#000000"), Color.parseColor("#ffffff"))
            var articleBrowserTintColor = ColorGroup(Color.parseColor("#ffffff"), Color.parseColor("#000000"))
            var articleBrowserForegroundColor = ColorGroup(Color.parseColor("#b5b5b5"), Color.parseColor("#4a4a4a"))
            var articleBrowserDividerColor = ColorGroup(Color.parseColor("#141414"), Color.parseColor("#ebebeb"))
            // When "default_browser_colors" exists, the four browser colors are rebuilt from the
            // built-in defaults plus that object only, while counter, paymeter, close mode and
            // zoom are carried over from the configuration parsed above.
            if (json.has("default_browser_colors")) {
                val defaultBrowserColors = json.getJSONObject("default_browser_colors")
                defaultElement = colorGroupParser("article_browser_background_color", defaultBrowserColors, defaultElement)
                articleBrowserTintColor = colorGroupParser("article_browser_tint_color", defaultBrowserColors, articleBrowserTintColor)
                articleBrowserForegroundColor = colorGroupParser("article_browser_foreground_color", defaultBrowserColors, articleBrowserForegroundColor)
                articleBrowserDividerColor = colorGroupParser("article_browser_divider_color", defaultBrowserColors, articleBrowserDividerColor)
                articlesDisplayConfiguration = NewsArticlesDisplayConfiguration(defaultElement, articleBrowserTintColor, articleBrowserForegroundColor, articleBrowserDividerColor, articlesDisplayConfiguration.showArticleCounter, articlesDisplayConfiguration.paymeterBackgroundColor, articlesDisplayConfiguration.paymeterTextColor, articlesDisplayConfiguration.articleCloseModeRawValue, articlesDisplayConfiguration.allowWebViewUserZoom)
            }
            remoteArticlesConfig = RemoteArticlesConfig(articlesURL, articlesDisplayConfiguration)
        }

        val universalLinkParser = json.optString("universal_link_parser_js").ifNotNullOrBlank()
        val feedFilterFunction = json.optString("feed_filter_function").ifNotNullOrBlank()
        // The news section's own feed settings come from its "news_feed_config"; per-tab settings
        // are handled separately in parseTabConfigs.
        val feedConfig = parseFeedConfig(json.optJSONObject("news_feed_config"))
        val sectionBaseUrl = json.optString("section_base_url").ifNotNullOrBlank()
        val topBarScrollBehavior = ArticleViewTopBarScrollBehavior.parse(json.optString("article_view_top_bar_scroll_behavior"))

        // optString gives an empty string rather than null when "asjs" is absent.
        config.newsConfig = NewsConfig(topBarScrollBehavior, json.optString("asjs"), remoteArticlesConfig, universalLinkParser, feedFilterFunction, feedConfig, sectionBaseUrl)
    }

    /**
     * The OAuth2 object is handed to OAuth2Config.parse; without it oauth2Config is left
     * unchanged.
     */
    private fun parseOAuth2Config(config: AppConfig, json: JSONObject) {
        json.optJSONObject("oauth2")?.let {
            config.oauth2Config = OAuth2Config.parse(it)
        }
    }

    /**
     * The default is the resource selection-frame color; it is replaced only when "maggio_reader"
     * exists and contains "active_spread_tint_color".
     */
    private fun parseReaderColorsConfiguration(json: JSONObject): ReaderColorConfiguration {
        var activeSpreadTintColor = ColorGroup(ContextCompat.getColor(context, R.color.m_spread_selection_frame_color))

        if (json.has("maggio_reader") && json.getJSONObject("maggio_reader").has("active_spread_tint_color")) {
            activeSpreadTintColor = getColorWithFallBack("active_spread_tint_color", json.getJSONObject("maggio_reader"), ContextCompat.getColor(context, R.color.m_spread_selection_frame_color))
        }
        return ReaderColorConfiguration(activeSpreadTintColor)
    }

    /**
     * Reads externalCmpConfigJson already present on the config; nothing in this class sets that
     * field.
     */
    private fun parseSettings(config: AppConfig) {
        config.externalCmpConfig = CmpConfig.fromConfig(config.externalCmpConfigJson)
    }

    /**
     * Requires config.tabConfigurations to be set before parse runs; the non-null assertion throws
     * otherwise and parse logs it. It attaches article display settings to each normal tab with a
     * feed, keeps only normal tabs in config.tabConfigurations, and turns the sentinel tabs into
     * SpecialTabsConfiguration.
     */
    private fun parseTabConfigs(config: AppConfig, news: JSONObject?, tabsConfiguration: JSONArray) {
        val tabConfigurations = config.tabConfigurations!!
        val issueTabConfigs = tabConfigurations.filter { tabConfiguration ->
            val name = tabConfiguration.name
            !isSpecialTab(name)
        }.toMutableList()

        // The index is the tab's place in "tabs_configuration", special tabs included.
        tabConfigurations.forEachIndexed { index, tabConfiguration ->
            if (!isSpecialTab(tabConfiguration.name) && tabConfiguration.newsFeedConfig != null) {
                // getJSONObject(index) assumes the JSON array is at least as long as the tab
                // array; a shorter array throws and aborts parsing.
                val localElement = tabsConfiguration.getJSONObject(index)
                // Merges the tab's own "news_feed_config" over the shared news object, so per-tab
                // values win and missing ones come from "news".
                val articleDisplayConfiguration = parseArticlesDisplayConfig(getJSONObject("news_feed_config", localElement), news)
                // Mutates the existing newsFeedConfig object of the tab instead of building a new
                // TabConfiguration.
                tabConfiguration.newsFeedConfig.articlesDisplayConfiguration = articleDisplayConfiguration
            }
        }

        // Replaced only after the indexed loop, which works on the saved unfiltered array so
        // indexes still line up with "tabs_configuration".
        config.tabConfigurations = issueTabConfigs.toTypedArray()

        val specialTabConfigs = tabConfigurations.filter { tabConfiguration ->
            val name = tabConfiguration.name
            isSpecialTab(name)
        }
        // Special tabs absent from the configuration keep a null title and PINNING_NONE; if a
        // sentinel name appears twice, the later entry wins.
        var bookmarks = SpecialTabConfig(null, TabConfiguration.PINNING_NONE)
        var downloads = SpecialTabConfig(null, TabConfiguration.PINNING_NONE)
        var settings = SpecialTabConfig(null, TabConfiguration.PINNING_NONE)
        specialTabConfigs.forEach { tabConfiguration ->
            when (tabConfiguration.name) {
                "_bookmarks_" -> {
                    bookmarks = SpecialTabConfig(tabConfiguration.title, tabConfiguration.getPinning())
                } "_downloads_" -> {
                    downloads = SpecialTabConfig(tabConfiguration.title, tabConfiguration.getPinning())
                } "_settings_" -> {
                    settings = SpecialTabConfig(tabConfiguration.title, tabConfiguration.getPinning())
                }
            }
        }
        config.specialTabsConfiguration = SpecialTabsConfiguration(bookmarks, downloads, settings)
    }

    /**
     * Returns null when there is no "title" object or when its "colors" give no usable group. Font
     * falls back to "default" for an empty string and size to 16; article and section case default
     * to pass-through.
     */
    private fun parseTitleConfig(json: JSONObject): TitleConfig? {
        val json = json.optJSONObject("title") ?: return null
        val font = (json.optString("font") ?: "")
            .ifEmpty { "default" }
        val size = json.optInt("size", 16)
        val color = colorGroupParser("colors", json) ?: return null
        val article = ArticleConfig(
            case = parseCase(json.optJSONObject("article")?.optString("case") ?: "passthrough")
        )
        val section = SectionConfig(
            case = parseCase(json.optJSONObject("section")?.optString("case") ?: "passthrough")
        )
        return TitleConfig(
            font = font,
            size = size,
            colorGroup = color,
            article = article,
            section = section
        )
    }

    /**
     * Matching is exact and case-sensitive: only "upper" selects UPPER, so "UPPER" or an empty
     * string give PASS_THROUGH.
     */
    private fun parseCase(string: String?): CaseMode = when (string) {
        "upper" -> CaseMode.UPPER
        else -> CaseMode.PASS_THROUGH
    }

    /**
     * A search button needs an icon, a search base URL and icon colors; any one missing makes the
     * whole search config null.
     */
    private fun parseToBarSearchConfig(json: JSONObject): SearchConfig? {
        val config = json.optJSONObject("search") ?: return null
        val icon = config.optString("icon")
        val searchBaseUrl = config.optString("search_base_url")
        val colors = colorGroupParser("icon_colors", config) ?: return null
        return if (icon.isEmpty() || searchBaseUrl.isEmpty()) {
            null
        } else {
            SearchConfig(icon, searchBaseUrl, colors)
        }
    }

    /**
     * A button needs a non-empty icon and usable icon colors; otherwise it is null and treated as
     * not configured.
     */
    private fun parseTopBarButtonConfig(key: String, json: JSONObject): ButtonConfig? {
        val config = json.optJSONObject(key) ?: return null
        val icon = config.optString("icon")
        val color = colorGroupParser("icon_colors", config) ?: return null
        if (icon.isEmpty()) {
            return null
        }
        return ButtonConfig(icon, color)
    }

    /**
     * Without "top_bar" the topBarConfig field is left unchanged, with only a warning when
     * navigationMode is WITH_BUTTONS. Otherwise colors fall back to ColorGroup's default
     * background and foreground, and each button is parsed independently, so one bad button does
     * not hide the others.
     */
    private fun parseTopBarConfiguration(config: AppConfig, json: JSONObject) {
        if (!json.has("top_bar")) {
            val navigationMode = config.navigationMode
            if (navigationMode == NavigationMode.WITH_BUTTONS) {
                Log.warn("Navigation mode specified as with_buttons, but no top_bar config found")
                return
            }
            return
        }

        val topBarConfig = json.getJSONObject("top_bar")
        val backgroundColor = colorGroupParser(
            "background_color",
            topBarConfig,
            ColorGroup.defaultBackground
        )
        val backButtonColor = colorGroupParser(
            "back_button_colors",
            topBarConfig,
            ColorGroup.defaultForeground
        )
        val topBarLogo = topBarConfig.optString("logo", "AppLogo-48h")!!
        // -1 serves as the "not given" marker, so both an absent key and an explicit -1 give a
        // null width, while 120 stays 120.
        val topBarLogoWidth = topBarConfig.optInt("logo_width", -1).let { if (it == -1) null else it }
        val search = parseToBarSearchConfig(topBarConfig)
        val settings = parseTopBarButtonConfig("settings", topBarConfig)
        val notification = parseTopBarButtonConfig("notifications", topBarConfig)
        val share = parseTopBarButtonConfig("share", topBarConfig)
        val bookmark = parseTopBarToggleButtonConfig("bookmark", topBarConfig)
        val actionsMenu = parseTopBarButtonConfig("actions_menu", topBarConfig)
        val podcast = parseTopBarButtonConfig("podcast", topBarConfig)
        val titleConfig = parseTitleConfig(topBarConfig)
        config.topBarConfig = TopBarConfig(
            backButtonColor,
            backgroundColor,
            topBarLogo,
            topBarLogoWidth,
            search,
            settings,
            notification,
            share,
            bookmark,
            actionsMenu,
            podcast,
            titleConfig
        )
    }

    /**
     * Both the selected and the unselected state must parse; if either is missing, the early
     * return inside the argument list makes the whole toggle null.
     */
    private fun parseTopBarToggleButtonConfig(key: String, json: JSONObject): ToggleButtonConfig? {
        val json = json.optJSONObject(key) ?: return null
        return ToggleButtonConfig(
            selected = parseTopBarButtonConfig("selected", json) ?: return null,
            unselected = parseTopBarButtonConfig("unselected", json) ?: return null
        )
    }

    /**
     * Reads tab-bar sizes with defaults of 2 for the selection height and 20 for both paddings,
     * and title font sizes defaulting to 18. Title colors come from colorsConfiguration, so this
     * must run after parseColorsConfiguration; if that is null, ColorGroup(0), a fully transparent
     * color, is used.
     */
    private fun parseUIConfiguration(config: AppConfig, json: JSONObject) {
        val tabBarSelectionViewHeight = json.optInt("tab_bar_selection_view_height", 2)
        val tabBarViewTopPadding = json.optInt("tab_bar_view_top_padding", 20)
        val tabBarViewBottomPadding = json.optInt("tab_bar_view_bottom_padding", 20)

        val tabBarSelectedItemTitleFontName = json.optString("tab_bar_selected_item_title_font_name").ifNotNullOrBlank()
        val tabBarSelectedItemTitleFontSize = json.optDouble("tab_bar_selected_item_title_font_size", 18.0).toFloat()
        val tabBarSelectedItemTitleFontWeight = json.optString("tab_bar_selected_item_title_font_weight").ifNotNullOrBlank()
        // The typeface is wrapped in a lambda, so typefaceWith runs only when that lambda is
        // invoked, not during parsing.
        val tabBarSelectedItemTextViewStyle = TextViewStyle({ typefaceWith(tabBarSelectedItemTitleFontName, tabBarSelectedItemTitleFontWeight) }, tabBarSelectedItemTitleFontSize, config.colorsConfiguration?.tabBarColorConfiguration?.tabBarSelectedItemTitleColor ?: ColorGroup(0))

        val tabBarUnselectedItemTitleFontName = json.optString("tab_bar_unselected_item_title_font_name").ifNotNullOrBlank()
        val tabBarUnselectedItemTitleFontSize = json.optDouble("tab_bar_unselected_item_title_font_size", 18.0).toFloat()
        val tabBarUnselectedItemTitleFontWeight = json.optString("tab_bar_unselected_item_title_font_weight").ifNotNullOrBlank()
        val tabBarUnselectedItemTextViewStyle = TextViewStyle({ typefaceWith(tabBarUnselectedItemTitleFontName, tabBarUnselectedItemTitleFontWeight) }, tabBarUnselectedItemTitleFontSize, config.colorsConfiguration?.tabBarColorConfiguration?.tabBarUnselectedItemTitleColor ?: ColorGroup(0))

        config.appUiConfiguration = AppUiConfiguration(tabBarSelectionViewHeight, tabBarViewTopPadding, tabBarViewBottomPadding, tabBarSelectedItemTextViewStyle, tabBarUnselectedItemTextViewStyle)
    }

    /**
     * Groups the bar and miniplayer parsers; each writes its own AppConfig field, so their
     * relative order does not matter.
     */
    private fun parseUiSettings(config: AppConfig, json: JSONObject) {
        parseTopBarConfiguration(config, json)
        parseBottomTabBarConfiguration(config, json)
        parseMiniplayerConfiguration(config, json)
    }

    /**
     * An explicit font name wins over the weight. Without a name, "thin", "light", "regular" and
     * "bold" select a sans-serif variant, for example "bold" gives sans-serif in BOLD; any other
     * weight such as "medium", or none, gives sans-serif-regular.
     */
    private fun typefaceWith(name: String?, weightString: String?): Typeface {
        if (name != null) {
            return typefaceFromName(name)
        }

        if (weightString != null) {
            when (weightString) {
                "thin" -> {
                    return Typeface.create("sans-serif-thin", Typeface.NORMAL)
                }
                "light" -> {
                    return Typeface.create("sans-serif-light", Typeface.NORMAL)
                }
                "regular" -> {
                    return Typeface.create("sans-serif-regular", Typeface.NORMAL)
                }
                "bold" -> {
                    return Typeface.create("sans-serif", Typeface.BOLD)
                }
            }
        }
        return Typeface.create("sans-serif-regular", Typeface.NORMAL)
    }

    /**
     * Parses the JSON and fills appConfig in a fixed order: colors before UI because UI reads the
     * tab-bar colors, then news and tabs, then settings, bars, books and OAuth2. Invalid JSON or
     * any exception is logged and stops the remaining steps, leaving fields from earlier steps
     * set.
     */
    fun parse(json: String, appConfig: AppConfig) {
        try {
            val jsonObject = JSONObject(json)
            parseColorsConfiguration(appConfig, jsonObject)
            parseUIConfiguration(appConfig, jsonObject)
            // Fetched before the tabs check because both parseNewsConfig and parseTabConfigs use
            // it.
            val news = getJSONObject("news", jsonObject)
            // Without "tabs_configuration" parsing stops here, so only colors and UI settings are
            // applied; news, tabs, settings, bars, books and OAuth2 are skipped.
            val tabsConfiguration = getJSONArray("tabs_configuration", jsonObject) ?: return
            parseNewsConfig(appConfig, news)
            parseTabConfigs(appConfig, news, tabsConfiguration)
            parseSettings(appConfig)
            parseUiSettings(appConfig, jsonObject)
            parseBooksConfig(appConfig, jsonObject)
            parseOAuth2Config(appConfig, jsonObject)
        } catch (e: Exception) {
            Log.error(e)
        }
    }
}
