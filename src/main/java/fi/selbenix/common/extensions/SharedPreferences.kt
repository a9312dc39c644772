/*
 * Runs an edit block on one editor, then saves it by apply (asynchronous) or commit (blocking).
 */
package fi.selbenix.common.extensions

import android.annotation.SuppressLint
import android.content.SharedPreferences

fun SharedPreferences.editAndApply(editBlock: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editBlock(editor)
    editor.apply()
}

@SuppressLint("ApplySharedPref")
fun SharedPreferences.editAndCommit(editBlock: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editBlock(editor)
    // Its success flag is dropped.
    editor.commit()
}
