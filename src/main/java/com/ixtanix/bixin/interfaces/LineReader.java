/*
 * Reads text lines from an InputStream through its own byte buffer, splitting on LF and dropping a
 * CR just before it. readLine first scans the bytes already buffered; a line that runs past the
 * buffer end is gathered in a growing byte stream across refills done by fillBuf. readLine and
 * close lock on the stream, and a null buffer marks the reader as closed.
 */
package com.ixtanix.bixin.interfaces;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

class LineReader implements Closeable {
    private final Charset charset;
    private byte[] buf;
    /**
     * pos indexes the next unread byte and end is one past the last valid byte; -1 in end means a
     * refill in the spanning loop hit the end of the stream.
     */
    private int pos;
    private int end;
    private final InputStream in;

    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        } else if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        } else if (!charset.equals(CharsetHolder.SUPPORTED)) {
            throw new IllegalArgumentException("Unsupported encoding");
        } else {
            this.in = in;
            this.charset = charset;
            this.buf = new byte[capacity];
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (this.in) {
            if (this.buf != null) {
                this.buf = null;
                this.in.close();
            }
        }
    }

    public String readLine() throws IOException {
        synchronized (this.in) {
            if (this.buf != null) {
                if (this.pos >= this.end) {
                    fillBuf();
                }
                for (int index = this.pos; index != this.end; index++) {
                    if (this.buf[index] == '\n') {
                        int lineStart = this.pos;
                        // The CR check is skipped for an empty line so it never reads the byte
                        // before pos; for bytes a, b, CR, LF at pos 0, LF is at index 3 and
                        // lineEnd is 2, giving "ab".
                        int lineEnd = (index == lineStart || this.buf[index - 1] != '\r') ? index : index - 1;
                        String line = new String(this.buf, lineStart, lineEnd - lineStart, this.charset.name());
                        this.pos = index + 1;
                        return line;
                    }
                }
                // Collects a line that spans several buffer refills; drops a trailing CR.
                ByteArrayOutputStream out = new ByteArrayOutputStream((this.end - this.pos) + 80) {
                    @Override
                    public String toString() {
                        int length = this.count;
                        if (length > 0 && this.buf[length - 1] == '\r') {
                            length--;
                        }
                        try {
                            return new String(this.buf, 0, length, LineReader.this.charset.name());
                        } catch (UnsupportedEncodingException e) {
                            throw new AssertionError(e);
                        }
                    }
                };
                while (true) {
                    // Saves the unread tail before fillBuf overwrites buf from position 0.
                    out.write(this.buf, this.pos, this.end - this.pos);
                    // Stays -1 only if fillBuf throws, so isEof is true once the stream ends
                    // mid-line; a final line without LF is then not returned and EOFException
                    // escapes.
                    this.end = -1;
                    fillBuf();
                    for (int index = this.pos; index != this.end; index++) {
                        if (this.buf[index] == '\n') {
                            int lineStart = this.pos;
                            if (index != lineStart) {
                                out.write(this.buf, lineStart, index - lineStart);
                            }
                            this.pos = index + 1;
                            return out.toString();
                        }
                    }
                }
            } else {
                throw new IOException("LineReader is closed");
            }
        }
    }

    public boolean isEof() {
        return this.end == -1;
    }

    private void fillBuf() throws IOException {
        int read = this.in.read(this.buf, 0, this.buf.length);
        if (read != -1) {
            this.pos = 0;
            this.end = read;
            return;
        }
        // The end of the stream is reported as EOFException rather than a null line, including
        // when the buffer was already fully consumed.
        throw new EOFException();
    }
}
