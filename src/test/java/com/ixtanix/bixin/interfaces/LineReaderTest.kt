/*
 * Plain JUnit checks of LineReader over in-memory ASCII bytes. Lines end with LF or CRLF, and the
 * ending is dropped. A last line without an ending is not returned; EOFException comes instead. A
 * small buffer is refilled in the middle of a line. A closed reader, the UTF-8 charset and a null
 * stream are refused.
 */
package com.ixtanix.bixin.interfaces

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.EOFException
import java.io.IOException
import java.nio.charset.StandardCharsets

class LineReaderTest {

    private fun reader(text: String, capacity: Int = 8192) =
        LineReader(ByteArrayInputStream(text.toByteArray(StandardCharsets.US_ASCII)), capacity, StandardCharsets.US_ASCII)

    @Test
    fun readsLfAndCrlfLinesThenEof() {
        val r = reader("one\ntwo\r\n\nlast")
        assertEquals("one", r.readLine())
        assertEquals("two", r.readLine())
        // The empty line between the two line ends comes back as an empty string.
        assertEquals("", r.readLine())
        // last has no line end, so readLine throws rather than return it.
        assertThrows(EOFException::class.java) { r.readLine() }
    }

    @Test
    fun lineLongerThanTheBufferCrossesRefills() {
        // With a 4-byte buffer, the 11-letter line needs several refills before its CRLF is found.
        val r = reader("abcdefghijk\r\nxy\r\nz\ntail", 4)
        assertEquals("abcdefghijk", r.readLine())
        assertEquals("xy", r.readLine())
        assertEquals("z", r.readLine())
        assertThrows(EOFException::class.java) { r.readLine() }
    }

    @Test
    fun closedAndRefused() {
        val r = reader("a\n")
        r.close()
        // A second close is expected to do nothing, and reading after close throws IOException.
        r.close()
        assertThrows(IOException::class.java) { r.readLine() }
        assertThrows(IllegalArgumentException::class.java) {
            // The two-argument form with UTF-8 is expected to throw IllegalArgumentException,
            // while US-ASCII is accepted above.
            LineReader(ByteArrayInputStream(ByteArray(0)), StandardCharsets.UTF_8)
        }
        assertThrows(NullPointerException::class.java) { LineReader(null, StandardCharsets.US_ASCII) }
    }
}
