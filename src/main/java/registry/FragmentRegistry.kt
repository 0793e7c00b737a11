package registry

import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * Knows the fragments created, without keeping them alive.
 */
object FragmentRegistry {
    private val fragments = ArrayList<WeakReference<Fragment>>()

    fun register(fragment: Fragment) {
        fragments.removeAll { it.get() == null }
        fragments.add(WeakReference(fragment))
    }
}
