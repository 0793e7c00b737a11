/*
 * Holds the url and comment id that parse fills in; both start empty.
 */
package app.main

class ParsedLandscapeLink {
    var url: String = ""
    var commentId: String = ""
}
