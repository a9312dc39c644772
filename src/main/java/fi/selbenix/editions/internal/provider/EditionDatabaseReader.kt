/*
 * Builds one Edition from the current row of an issues query. Issue fields are read by their
 * IssueColumn positions. Cover size and URL come from a JSON column. When the ext table exists,
 * featured-until is read from the columns that follow. The same date format parses both the
 * publish and featured-until dates. The method returns null when parsing the publish date yields
 * null.
 */
package fi.selbenix.editions.internal.provider

import android.database.Cursor
import fi.selbenix.common.IntSize
import fi.selbenix.editions.Edition
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.UUID

internal data class EditionDatabaseReader(
  val dateFormat: SimpleDateFormat,
  val issuesExtTableExists: Boolean,
) {
  fun readEdition(cursor: Cursor): Edition? {
    val uuid = UUID.fromString(cursor.getString(IssueColumn.UUID.index))
    val publishedAt = dateFormat.parse(cursor.getString(IssueColumn.PUBLISHED_AT.index)) ?: return null

    val name = cursor.getString(IssueColumn.NAME.index)
    val description = cursor.getString(IssueColumn.ISSUE_DESCRIPTION.index)
    val productName = cursor.getString(IssueColumn.PRODUCT_NAME.index)
    val organizationTag = cursor.getString(IssueColumn.ORGANIZATION_TAG.index)
    val productTag = cursor.getString(IssueColumn.PRODUCT_TAG.index)
    // The flag is true if the column holds a positive integer or the text "true" in any case. For
    // example, 1 or "TRUE" gives true, and 0 or "false" gives false.
    val isAvailableFree = cursor.getInt(IssueColumn.IS_AVAILABLE_FREE.index) > 0
      || cursor.getString(IssueColumn.IS_AVAILABLE_FREE.index).lowercase() == "true"
    val coverJson = cursor.getString(IssueColumn.MASTER_COVER_JSON.index)

    // The ext table columns follow the issue columns in the joined row
    val featuredUntil =
      if (issuesExtTableExists) {
        // The index is offset by the number of IssueColumn entries. For example, with 14 issue
        // columns and FEATURED_UNTIL at index 2, the value is read from column 16. This relies on
        // the query selecting every issue column in enum order, followed by the ext columns.
        val columnIndex = IssueColumn.entries.size + IssueExtColumn.FEATURED_UNTIL.index
        // A NULL cell means no featured-until date, and nothing is parsed.
        val dateString = if (cursor.isNull(columnIndex)) null else cursor.getString(columnIndex)
        if (dateString != null) dateFormat.parse(dateString) else null
      } else {
        null
      }

    val metadataVersion = cursor.getInt(IssueColumn.METADATA_VERSION.index)
    val packageVersion = cursor.getInt(IssueColumn.PACKAGE_VERSION.index)

    // The cover JSON must contain width, height and url. Otherwise org.json throws a
    // JSONException.
    val coverJSON = JSONObject(coverJson)
    val width = coverJSON.getInt("width")
    val height = coverJSON.getInt("height")
    val coverURL = coverJSON.getString("url")

    // For example, organization "abc" with product "abc" gives "abc", while product "xyz" gives
    // "abc/xyz".
    val productTagPath = if (productTag == organizationTag) {
      productTag
    } else {
      "$organizationTag/$productTag"
    }

    val coverSize = IntSize(
      width,
      height,
    )

    return Edition(
      uuid,
      coverSize,
      name,
      description,
      publishedAt,
      featuredUntil,
      isAvailableFree,
      productTagPath,
      productName,
      coverURL,
      metadataVersion,
      packageVersion,
      organizationTag,
    )
  }
}
