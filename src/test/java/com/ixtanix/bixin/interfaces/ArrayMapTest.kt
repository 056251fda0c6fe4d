/*
 * Plain JUnit checks of ArrayMap as a java.util.Map. They cover null keys and values, replace and
 * remove, growth from a small capacity, live key, value and entry views, and removeAllKeys. map
 * puts the pairs in order, and the tests expect iteration to keep insertion order after removals.
 */
package com.ixtanix.bixin.interfaces

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ArrayMapTest {

    private fun map(vararg pairs: Pair<String?, Int?>) = ArrayMap<String?, Int?>().also { m -> pairs.forEach { m[it.first] = it.second } }

    @Test
    fun putGetReplaceRemoveWithNulls() {
        val m = map("a" to 1, "b" to 2, null to 3, "n" to null)
        assertEquals(4, m.size)
        assertEquals(2, m["b"])
        assertEquals(3, m[null])
        assertTrue(m.containsKey("n"))
        // True because n maps to null. m["n"] alone could not tell that from a missing key, hence
        // the containsKey check.
        assertTrue(m.containsValue(null))
        // put returns the replaced value, 1.
        assertEquals(1, m.put("a", 10))
        assertEquals(10, m["a"])
        assertEquals(2, m.remove("b"))
        // The key is gone, so a second remove gives null.
        assertNull(m.remove("b"))
        assertEquals(listOf("a", null, "n"), m.keys.toList())
        assertEquals(listOf(10, 3, null), m.values.toList())
        // Clearing the copy leaves m's 3 entries, so the copy has its own storage.
        val copy = ArrayMap<String?, Int?>(m)
        copy.clear()
        assertTrue(copy.isEmpty())
        assertEquals(3, m.size)
    }

    @Test
    fun putAllGrowsAndReplaces() {
        // Starts with capacity 1, so 21 entries must make it grow.
        val m = ArrayMap<String?, Int?>(1)
        m["a"] = 0
        // The trailing a to 99 replaces a's 0 rather than adding, so 20 k keys plus a gives 21.
        m.putAll((1..20).associate { "k$it" to it } + ("a" to 99))
        assertEquals(21, m.size)
        assertEquals(99, m["a"])
        assertEquals(20, m["k20"])
    }

    @Test
    fun viewsAreLive() {
        val m = map("a" to 1, "b" to 2, "c" to 3, "d" to 4)
        val entries = m.entries.iterator()
        while (entries.hasNext()) {
            val e = entries.next()
            // Both the iterator's remove and setValue must write through to m.
            if (e.key == "a") entries.remove() else e.setValue(e.value!! * 10)
        }
        assertEquals(mapOf("b" to 20, "c" to 30, "d" to 40), HashMap(m))
        // contains matches by key and value, so an equal SimpleEntry is found.
        assertTrue(m.entries.contains(java.util.AbstractMap.SimpleEntry("c", 30)))

        val keys = m.keys.iterator()
        // a is already gone, so the first key is b, and removing it leaves c and d.
        keys.next()
        keys.remove()
        assertEquals(listOf("c", "d"), m.keys.toList())

        m["e"] = 50
        // Removes c's 30; 99 is absent, and the call still returns true because something changed.
        // retainAll then drops d.
        assertTrue(m.values.removeAll(listOf(30, 99)))
        assertTrue(m.keys.retainAll(listOf("e")))
        assertEquals(mapOf("e" to 50), HashMap(m))
        assertFalse(m.keys.removeAll(listOf("x")))
        // Clearing the values view empties the whole map.
        m.values.clear()
        assertTrue(m.isEmpty())
    }

    @Test
    fun removeAllKeys() {
        val m = map("a" to 1, "b" to 2, "c" to 3)
        // True as soon as one key is removed; the absent z is skipped.
        assertTrue(m.removeAllKeys(listOf("a", "c", "z")))
        assertEquals(listOf("b"), m.keys.toList())
        assertFalse(m.removeAllKeys(listOf("z")))
    }
}
