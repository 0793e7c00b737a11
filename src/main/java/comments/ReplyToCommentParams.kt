package comments

import catalog.LandscapeItem

/**
 * Opens the comments of a landscape to reply to the comment [commentId].
 */
class ReplyToCommentParams(private val commentId: String?, private val item: LandscapeItem) {
    fun toParams(): HashMap<String, Any?> {
        return hashMapOf("commentId" to commentId, "landscapeId" to item.shortId, "thumbnailUrl" to item.thumbnailUrl)
    }
}
