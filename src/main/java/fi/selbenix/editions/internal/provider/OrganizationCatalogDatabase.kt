/*
 * Wraps one organization's catalog SQLite file: it reads key/value rows from the meta table into
 * MetaData and applies line-based SQL diffs. Public calls open the shared db handle, work on it
 * and then close it, while metadataWithDBOpen expects the handle to be open already and returns
 * null when it is not. A diff is applied only when the JSON on its first line names a
 * previous_issues_hash equal to the stored issues_hash. All of the diff's statements run inside
 * one transaction.
 */
package fi.selbenix.editions.internal.provider

import android.database.Cursor
import android.text.TextUtils
import fi.selbenix.common.Log
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase
import java.io.File
import org.json.JSONObject

class OrganizationCatalogDatabase(val organization: String, val file: File) {

    /** Returns the absolute path of the database's file */
    val path: String
        get() = file.absolutePath

    /**
     * Null means closed or never opened; open() reuses a non-null handle and close() resets it to
     * null.
     */
    private var db: SQLiteDatabase? = null

    private fun close() {
        db?.close()
        db = null
    }

    data class MetaData(
        val issuesHash: String,
        val generation: String,
        val previousIssuesHash: String?
    )

    /**
     * Returns null when the file can't be opened or the meta table lacks issues_hash or
     * generation.
     */
    fun metadata(): MetaData? {
        open()
        val metadata = metadataWithDBOpen()
        close()
        return metadata
    }

    /** @return The metadata read from the already opened database.
     * This method does not open the database. */
    private fun metadataWithDBOpen(): MetaData? {
        val cursor: Cursor
        try {
            val db = db ?: return null
            // Each meta row is read as a key in column 0 and its value in column 1.
            cursor = db.rawQuery("SELECT * FROM meta", null) ?: return null
        } catch (e: Exception) {
            Log.error("Getting metadata from $organization: ${e.localizedMessage}")
            return null
        }

        var issuesHash: String? = null
        var generation: String? = null
        var fetchedPreviousIssuesHash: String? = null
        try {
            // When a key appears more than once, the value from the last row read is kept.
            while (cursor.moveToNext()) {
                val meta = cursor.getString(0)
                if (meta != null) {
                    when (meta) {
                        "issues_hash" -> issuesHash = cursor.getString(1)
                        "previous_issues_hash" -> fetchedPreviousIssuesHash = cursor.getString(1)
                        "generation" -> generation = cursor.getString(1)
                    }
                }
            }
        } catch (e: Exception) {
            // Values read before the failure are still used
            Log.error("Getting metadata from $organization: ${e.localizedMessage}")
        } finally {
            cursor.close()
        }

        // Example: rows issues_hash=abc and generation=5 with no previous_issues_hash give
        // MetaData("abc", "5", null), and dropping either required row gives null.
        val metadata = if (issuesHash == null || generation == null) null else MetaData(issuesHash, generation, fetchedPreviousIssuesHash)
        if (metadata != null) {
            Log.info("Metadata for $organization is $issuesHash")
        }
        return metadata
    }

    private fun open() {
        if (db != null) {
            return
        }
        try {
            // On failure db stays null, so metadata reads return null and applyDiff rejects a
            // non-empty diff.
            db = SQLiteDatabase.openDatabase(path, null, 2)
        } catch (e: Exception) {
            // return silently on errors, db will be null
        }
    }

    private fun validateDiffPreconditions(diffHeadLine: String?): Boolean {
        diffHeadLine ?: return true
        // If the prefix is missing, the whole line is parsed as JSON, and a line that is not JSON
        // is handled by the catch. Example: a head of "-- richie-sqlite-diff-merged:
        // {"previous_issues_hash":"abc"}" passes only when the stored issues_hash is "abc".
        val metaJsonString = diffHeadLine.removePrefix("-- richie-sqlite-diff-merged: ")
        try {
            val metaJson = JSONObject(metaJsonString)
            val previousIssuesHash = metaJson.getString("previous_issues_hash")
            val existingMeta = metadataWithDBOpen()
            if (existingMeta != null) {
                if (existingMeta.issuesHash != previousIssuesHash) {
                    RichieErrorReporting.sendErrorReport(
                        "Unable to apply diff",
                        "Catalog DB hash doesn't match",
                        mapOf("DIFF_INFO" to diffHeadLine)
                    )
                    return false
                }
            } else {
                RichieErrorReporting.sendErrorReport(
                    "Unable to apply diff",
                    "Can't read metadata from catalog DB",
                    mapOf("DIFF_INFO" to diffHeadLine)
                )
                return false
            }
        } catch (e: Exception) {
            RichieErrorReporting.sendErrorReport(
                "Unable to apply diff",
                "Catalog diff head can't be parsed",
                mapOf("DIFF_INFO" to diffHeadLine)
            )
            return false
        }
        return true
    }

    fun applyDiff(sql: String): Boolean {
        open()
        // An empty diff counts as success and is not validated.
        if (TextUtils.isEmpty(sql)) {
            return true
        }
        var wasSuccess = true
        val diffLines = sql.split("\n")
        val diffHeadLine = diffLines.firstOrNull()
        // The db is opened before this check because metadataWithDBOpen does not open it. A handle
        // that failed to open yields null metadata, and the diff is rejected.
        if (!validateDiffPreconditions(diffHeadLine?.trim())) {
            return false
        }
        db?.let {
            it.beginTransaction()
            try {
                for (diffStatement in diffLines) {
                    val sequence: String = diffStatement.trim()
                    // Statements are matched on their leading keyword. Lines starting with "--",
                    // including the head line, are skipped, and so are blank lines.
                    if (sequence.startsWith("INSERT")
                        || sequence.startsWith("UPDATE")
                        || sequence.startsWith("DELETE")) {
                        it.execSQL(sequence)
                    } else if (!sequence.trim().startsWith("--") && sequence.isNotBlank()) {
                        // Other statements are run as queries
                        it.rawQuery(sequence, null).close()
                    }
                }
                // When a statement throws, this line is skipped, so endTransaction rolls back
                // every statement of the diff, not just the failing one.
                it.setTransactionSuccessful()
            } catch (e: Exception) {
                wasSuccess = false
                Log.error("Error applying diff")

                val errorMessage = e.message
                val errorClass = e.javaClass.name

                RichieErrorReporting.sendErrorReport(
                    "Exception applying diff to DB",
                    "Catalog DB Diff",
                    mapOf("Exception message" to errorMessage,
                          "Exception class name" to errorClass)
                )
            } finally {
                it.endTransaction()
            }
        }

        // Closing here means each applyDiff call reopens the file, which keeps the handle from
        // staying open between calls.
        close()
        return wasSuccess
    }
}
