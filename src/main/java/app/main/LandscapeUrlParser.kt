package app.main

import android.net.Uri

/**
 * Parses landscape url with comments location
 *
 * @param url landscape url with comments anchor
 */
fun parse(url: String): ParsedLandscapeLink {
    return parseInternal(url)
}

private fun parseInternal(landscapeUrl: String): ParsedLandscapeLink {
    val uri = Uri.parse(landscapeUrl)
    val link = ParsedLandscapeLink()

    // Only the "commento-" text is removed; e.g. fragment "commento-42" gives "42". A url without
    // a fragment throws IllegalStateException.
    link.commentId = checkNotNull(uri.fragment?.replace("commento-", ""))

    // Strip query string and fragment from Uri
    val strippedUri = Uri.Builder()
        .scheme(uri.scheme)
        .authority(uri.authority)
        .path(uri.path)
        .build()

    link.url = strippedUri.toString()
    val id = checkNotNull(strippedUri.lastPathSegment)

    // E.g. ".../l/634" keeps the stripped url, while ".../l/rain" becomes the prefixed id.
    try {
        id.toInt()
        // A numeric segment keeps the stripped url
    } catch (e: NumberFormatException) {
        // Otherwise the url becomes a prefixed landscape id
        link.url = "com.yowindow.$id"
    }

    return link
}
