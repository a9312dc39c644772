package fi.selbenix.common.urldownload

import org.chromium.net.CronetException

/** The server answered 416 to the range of a resumed download. */
class UnsatisfiableRangeException : CronetException("Unsatisfiable range", null)
