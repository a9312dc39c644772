package fi.selbenix.common.urldownload

import org.chromium.net.CronetException

/** The request saw no activity for the download's callTimeout. */
class TimeoutException : CronetException("Request timed out", null)
