package fi.selbenix.maggio.reader.util

import android.content.Context
import android.view.Display

/** The display that the reader lays pages out for, with the context it belongs to. */
class DisplayResolution(val display: Display, val context: Context)
