package searchanim

/**
 * Animations of the location search showing and hiding.
 */
object SearchAnimations {
    val slideIn = android.R.anim.slide_in_left
    val slideOut = android.R.anim.slide_out_right
}
