package util.linereader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines ending in LF or CRLF from a stream through one fixed-size buffer. Reads and close
 * are serialized on the source stream's monitor.
 */
class LineReader implements Closeable {
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private final InputStream source;

    private final Charset charset;

    private byte[] buffer;

    private int pos;

    private int end;

    /**
     * Constructs a new {@code LineReader} with the specified capacity.
     *
     * @param in       The {@link InputStream} to read data from.
     * @param capacity The capacity of the buffer.
     * @param charset  The encoding of the bytes in {@code in} to read.
     * @throws IllegalArgumentException If {@code capacity} is negative or the
     *                                  charset is not supported.
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            // Throwing null raises a NullPointerException.
            throw null;
        }

        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }

        // Only Util.CHARSET is accepted, so the charset.name() lookups during decoding are
        // expected to succeed.
        if (!charset.equals(Util.CHARSET)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.source = in;
        this.charset = charset;
        buffer = new byte[capacity];
    }

    /**
     * Constructs a new {@code LineReader} with the default capacity.
     *
     * @param in      The {@link InputStream} to read data from.
     * @param charset The encoding of the bytes in {@code in} to read.
     */
    public LineReader(InputStream in, Charset charset) {
        this(in, DEFAULT_BUFFER_SIZE, charset);
    }

    /**
     * Fills the buffer with more data.
     *
     * @throws IOException If something goes wrong during reading of the data.
     */
    private void fillBuffer() throws IOException {
        final int result = source.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }

        pos = 0;
        end = result;
    }

    /**
     * Returns a boolean indicating whether this {@code LineReader} has reached
     * the end of the file.
     *
     * @return {@code true} if the end of the file has been reached, {@code false} otherwise.
     */
    public boolean isEof() {
        // end is -1 only after a refill has been requested and that refill hit end of stream.
        return end == -1;
    }

    /**
     * Closes this {@code LineReader}. This implementation closes the
     * source stream.
     *
     * @throws IOException If an error occurs attempting to close this {@code
     *                     LineReader}.
     */
    @Override
    public void close() throws IOException {
        // Uses the same lock as readLine, so a concurrent close cannot clear the buffer while a
        // line is being read.
        synchronized (source) {
            // A second close does nothing and does not close the source again.
            if (buffer != null) {
                buffer = null;
                source.close();
            }
        }
    }

    /**
     * Returns the next line of text available from this {@code LineReader}. A
     * line is represented by zero or more characters followed by {@code
     * '\n'} or {@code "\r\n"}.
     *
     * @return The string containing the contents of the line, not including
     * any line-termination characters
     * @throws IOException If the {@code LineReader} is already closed, the end of
     *                     the stream has been reached or some other IO error
     *                     occurs.
     */
    public String readLine() throws IOException {
        synchronized (source) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            // Look for LF in the buffered bytes...
            if (pos >= end) {
                fillBuffer();
            }

            // start stays fixed while i scans forward. pos only moves past the LF once a line is
            // found.
            final int start = pos;
            for (int i = start; i != end; i++) {
                if (buffer[i] == '\n') {
                    // The i != start check keeps the CR test inside this line. For "ab\r\ncd" with
                    // start 0, the LF is at 3, lineEnd is 2, the result is "ab" and pos becomes 4.
                    int lineEnd = (i != start && buffer[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buffer, start, lineEnd - start,
                            charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those
            // already read.
            ByteArrayOutputStream out =
                    new ByteArrayOutputStream(end - start + 80) {
                        @Override
                        public String toString() {
                            // Strips one trailing CR, whether it came from the last chunk or sits
                            // just before the LF. Bytes from all chunks are decoded together, so a
                            // multi-byte character split across refills stays intact.
                            int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                            try {
                                return new String(buf, 0, length, charset.name());
                            } catch (UnsupportedEncodingException e) {
                                throw new AssertionError(e); // Since we control the charset this will never happen.
                            }
                        }
                    };

            while (true) {
                // Saves the unterminated rest of the buffer before fillBuffer overwrites it from
                // index 0.
                out.write(buffer, pos, end - pos);
                // Mark unfilled
                end = -1;
                // An EOFException here leaves end at -1. The bytes gathered in out are not
                // returned, so a last line without LF is never produced.
                fillBuffer();

                // Try again..
                for (int i = pos; i != end; i++) {
                    if (buffer[i] == '\n') {
                        // When i == pos, the LF is the first byte of the new chunk and there is
                        // nothing to append.
                        if (i != pos) {
                            out.write(buffer, pos, i - pos);
                        }
                        // The bytes after the LF stay buffered for the next call.
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}
