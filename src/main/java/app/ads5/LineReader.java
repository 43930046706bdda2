/*
 * Splits US-ASCII bytes from a stream into lines using one reusable byte buffer, where position
 * marks the next unread byte and limit the end of the valid data. readLine scans the buffered
 * bytes for a newline and, when none is found, copies them into a growing byte stream and refills
 * until one appears. close and readLine lock on the same stream, and close nulls the buffer, which
 * marks the reader closed.
 */
package app.ads5;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads lines ending in \n or \r\n from a buffered input stream.
 */
class LineReader implements Closeable {
    private byte[] buffer;
    private int position;
    private int limit;
    private final Charset charset;
    private final InputStream inputStream;

    public LineReader(InputStream inputStream, Charset charset) {
        this(inputStream, 8192, charset);
    }

    /**
     * Only US-ASCII is accepted, and a capacity below zero is rejected.
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            // Throwing null raises a NullPointerException.
            throw null;
        } else if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        } else if (!charset.equals(StandardCharsets.US_ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        } else {
            this.inputStream = in;
            this.charset = charset;
            this.buffer = new byte[capacity];
        }
    }

    private void fillBuffer() throws IOException {
        int count = this.inputStream.read(this.buffer, 0, this.buffer.length);
        // End of stream becomes an EOFException, so readLine never returns null.
        if (count == -1L) {
            throw new EOFException();
        } else {
            this.position = 0;
            this.limit = count;
        }
    }

    public void close() throws IOException {
        // A null buffer marks the reader closed, so a second close does nothing.
        synchronized (this.inputStream) {
            if (this.buffer != null) {
                this.buffer = null;
                this.inputStream.close();
            }
        }
    }

    public String readLine() throws IOException {
        synchronized (this.inputStream) {
            if (this.buffer == null) {
                throw new IOException("LineReader is closed");
            } else {
                // This also holds on the first call, when position and limit both start at 0.
                if (this.position >= this.limit) {
                    this.fillBuffer();
                }

                int newline;
                for (newline = this.position; newline != this.limit; ++newline) {
                    if (this.buffer[newline] == 10) {
                        // A carriage return is dropped only if it lies inside the current line;
                        // for the bytes "ab\r\ncd" from position 0, the newline is at 3,
                        // eolPosition is 2, the result is "ab", and position becomes 4.
                        int eolPosition = newline != this.position && this.buffer[newline - 1] == 13 ?
                            newline - 1 :
                            newline;
                        String result = new String(this.buffer, this.position, eolPosition - this.position, this.charset.name());
                        this.position = newline + 1;
                        return result;
                    }
                }

                // Reached when the buffer holds no newline, so the line spans several reads; the
                // extra 80 bytes are initial spare capacity.
                ByteArrayOutputStream out = new ByteArrayOutputStream(this.limit - this.position + 80) {
                    public String toString() {
                        int stringLength = this.count;
                        // A trailing carriage return is stripped here because a "\r" and its "\n"
                        // can arrive in different reads: with "abc\r" then "\nxy", out holds
                        // "abc\r" and the result is "abc".
                        if (stringLength > 0 && this.buf[stringLength - 1] == 13) {
                            stringLength = stringLength - 1;
                        }

                        try {
                            // US-ASCII is a standard charset on every Java platform, so this
                            // exception cannot be raised.
                            return new String(this.buf, 0, stringLength, LineReader.this.charset.name());
                        } catch (UnsupportedEncodingException e) {
                            throw new AssertionError(e);
                        }
                    }
                };

                while (true) {
                    out.write(this.buffer, this.position, this.limit - this.position);
                    // If fillBuffer then throws EOFException, position is at least limit, so a
                    // later call refills instead of rereading bytes already copied; the
                    // unterminated partial line is not returned.
                    this.limit = -1;
                    this.fillBuffer();

                    for (newline = this.position; newline != this.limit; ++newline) {
                        if (this.buffer[newline] == 10) {
                            if (newline != this.position) {
                                out.write(this.buffer, this.position, newline - this.position);
                            }

                            this.position = newline + 1;
                            return out.toString();
                        }
                    }
                }
            }
        }
    }
}
