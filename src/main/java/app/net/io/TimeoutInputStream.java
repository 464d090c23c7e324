package app.net.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * A buffered input stream that limits how many bytes may be read, and aborts once a read timeout has expired
 * or the reading thread has been interrupted.
 */
public final class TimeoutInputStream extends BufferedInputStream {

    /**
     * Zero disables the elapsed-time check in read.
     */
    public long readTimeoutNanos = 0;
    public long lastReadNanos;
    public int remainingBytes = 0;
    public final int initialTimeout;
    public final boolean limited;

    public boolean interrupted;

    /**
     * Create a new TimeoutInputStream that wraps an existing InputStream, and creates a buffer of the specified size.
     *
     * @param in      Input stream
     * @param size    the buffer size
     * @param timeout the maximum number of bytes to read. 0 for no limit.
     */
    public TimeoutInputStream(InputStream in, int size, int timeout) {
        super(in, size);
        org.jsoup.helper.Validate.isTrue(timeout >= 0);
        initialTimeout = timeout;
        remainingBytes = timeout;
        limited = timeout != 0;
        lastReadNanos = System.nanoTime();
    }

    /**
     * If the parent stream has not already been converted to a TimeoutInputStream, wrap and return a new TimeoutInputStream,
     * otherwise return it unchanged.
     *
     * @param stream    InputStream of interest
     * @param bufSize   the buffer size, if need to create a new stream
     * @param readTime  the maximum number of bytes to read, if need to create a new stream
     * @return the resulting stream.
     */
    public static TimeoutInputStream wrap(InputStream stream, int bufSize, int readTime) {
        // An existing TimeoutInputStream is returned as is, so bufSize and readTime are ignored
        // for it.
        if (stream instanceof TimeoutInputStream) {
            return (TimeoutInputStream) stream;
        } else {
            return new TimeoutInputStream(stream, bufSize, readTime);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Once interrupted or out of byte budget, every later read reports end of stream.
        if (interrupted || (limited && remainingBytes <= 0)) {
            return -1; // stopped
        }
        // Thread.interrupted clears the thread's flag, so the interrupted field keeps the stop for
        // later reads.
        if (Thread.interrupted()) {
            interrupted = true;
            return -1;
        }

        // lastReadNanos is set only at construction, so this bounds the time since creation, not
        // the gap between reads.
        boolean expired = readTimeoutNanos != 0 && System.nanoTime() - lastReadNanos > readTimeoutNanos;
        if (expired) {
            throw new SocketTimeoutException("Read timeout");
        }

        // The clamp keeps reads within the byte limit; for example, 100 requested with 40 left
        // reads at most 40.
        if (limited && length > remainingBytes) {
            length = remainingBytes;
        }

        try {
            int read = super.read(buffer, offset, length);
            remainingBytes -= read;
            return read;
        } catch (SocketTimeoutException s) {
            // A socket timeout on the underlying read is reported as zero bytes read instead of
            // being thrown.
            return 0;
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // The budget becomes the limit minus the bytes before the mark; for example, a limit of
        // 1000 with the mark at 300 leaves 700.
        remainingBytes = initialTimeout - markpos;
    }
}
