/*
 * An exception carrying an error string and a numeric code, which defaults to -1 when none is
 * given.
 */
package com.alremex.appWidgets.data.api.exception

class ApiException(val error: String, val code: Int = -1) : Exception()
