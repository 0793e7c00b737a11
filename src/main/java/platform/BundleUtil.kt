package platform

import android.os.Bundle
import androidx.core.os.bundleOf

object BundleUtil {
    /**
     * Throws IllegalArgumentException for a value type that a Bundle cannot hold.
     */
    fun toBundle(values: Map<String, Any?>): Bundle = bundleOf(*values.toList().toTypedArray())
}
