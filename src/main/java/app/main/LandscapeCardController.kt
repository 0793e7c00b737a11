/*
 * Opens the landscape card for a link. openFromUrl splits the link with parse into a url and a
 * comment id. openLandscapeCard stores both in fields. openCard then reads those fields to build a
 * selected LandscapeItem and asks the organizer's host window to open that landscape with scroll
 * and reply-to-comment options. The fields must be set before openCard runs, because it reads
 * nothing else.
 */
package app.main

import analytics.Analytics
import android.net.Uri
import catalog.LandscapeItem
import comments.ReplyToCommentParams
import core.DebugLog
import thumbnails.NativeLandscapeThumbnails
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeServer

class LandscapeCardController(landscapeOrganizerController: LandscapeOrganizerController) {
    private var organizer: LandscapeOrganizerController = landscapeOrganizerController
    private var landscapeUrl: String = "http://landscape.${YoModel.getRootDomain()}/l/634"
    private var comment: String? = "parent 1"

    /**
     * shortId is the url's last path segment, or the whole url when it has none. The thumbnail
     * comes from the landscape server for remote urls and from NativeLandscapeThumbnails for
     * native ones. It stays null for any other url.
     */
    private fun buildLandscapeItem(landscapeUrl: String): LandscapeItem {
        val item = LandscapeItem("some other category", landscapeUrl)
        item.setSelected(true)

        val parsedUri = Uri.parse(landscapeUrl)
        item.shortId = parsedUri.lastPathSegment ?: landscapeUrl

        item.thumbnailUrl = when {
            LandscapeInfo.isRemote(landscapeUrl) -> LandscapeServer.resolvePhotoThumbnailUrl(item.shortId)
            LandscapeInfo.isNative(landscapeUrl) -> NativeLandscapeThumbnails.resolveUrl(landscapeUrl)
            else -> null
        }

        return item
    }

    /**
     * parse needs a fragment and a last path segment in the link. A link missing either fails
     * inside parse with IllegalStateException before any card opens.
     */
    fun openFromUrl(url: String) {
        val landscapeLink: ParsedLandscapeLink = parse(url)
        openLandscapeCard(landscapeLink.url, landscapeLink.commentId)
    }

    /**
     * Opens landscape card
     */
    fun openLandscapeCard(landscapeId: String, commentId: String? = null) {
        DebugLog.debugWithTag("LandscapeCardController", "openLandscapeCard: $landscapeId, comment=$commentId")
        this.landscapeUrl = landscapeId
        this.comment = commentId
        openCard()
    }

    fun setOrganizer(organizer: LandscapeOrganizerController) {
        this.organizer = organizer
    }

    /**
     * The options map carries both the url to scroll to and the serialized reply params, so the
     * opened window can scroll to the card and target the stored comment.
     */
    private fun openCard() {
        val item = buildLandscapeItem(landscapeUrl)
        val options = HashMap<String, Any?>()
        val replyToCommentParams = ReplyToCommentParams(comment, item)
        options["extra_scroll_to_landscape"] = landscapeUrl
        options["extra_scroll_to_middle"] = true
        options["reply_to_comment_params"] = replyToCommentParams.toParams()
        Analytics.logEvent(
            "action",
            hashMapOf("name" to "view_landscape_card_open_landscape")
        )
        organizer.host.win.openLandscape(landscapeUrl, options)
    }
}
