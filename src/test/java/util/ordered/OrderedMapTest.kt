/*
 * Checks that putting an existing key again replaces its value and moves it to the newest end, and
 * that removeOldest returns the oldest entry's value and removes that key.
 */
package util.ordered

import org.junit.Assert.assertEquals
import org.junit.Test

class OrderedMapTest {

    @Test
    fun rePutMovesKeyToNewestAndRemoveOldestDropsIt() {
        val map = OrderedMap()
        map.put("a", 1)
        map.put("b", 2)
        map.put("a", 3)
        assertEquals(listOf("b", "a"), map.keys)
        assertEquals(3, map.get("a"))
        assertEquals(2, map.removeOldest())
        assertEquals(listOf("a"), map.keys)
        assertEquals(1, map.size())
        assertEquals(null, map.get("b"))
    }
}
