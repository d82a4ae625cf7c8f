/*
 * Two app kinds; the Suppress annotation permits the lowercase entry names.
 */
package com.alremex.appWidgets

@Suppress("EnumEntryName")
enum class AppType {
    default_, pro
}
