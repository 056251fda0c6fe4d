/*
 * Keeps the charset constant package-private, so only classes in this package can read it.
 */
package com.ixtanix.bixin.interfaces;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The one charset that LineReader supports: it splits lines byte by byte at LF and CR.
 */
final class CharsetHolder {
    static final Charset SUPPORTED = StandardCharsets.US_ASCII;
}
