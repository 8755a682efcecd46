/*
 * Gzips text into bytes and unzips bytes back. compress encodes with the default charset, so new
 * String of the uncompressed bytes restores the text on a JVM with the same default, and null text
 * round-trips to "" through the empty array.
 */
package kd.epm.eb.ebSpread.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of texts. The text is encoded with the default charset, the one that {@code new String(byte[])} decodes with.
 */
public final class GZIPUtils {

    private GZIPUtils() {
    }

    /**
     * Gzips the text. Null gives an empty array.
     */
    public static byte[] compress(String text) {
        if (text == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream must be closed before toByteArray below, because closing writes the gzip
        // trailer; try-with-resources does that.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(Charset.defaultCharset()));
        } catch (IOException e) {
            throw new UncheckedIOException("gzip failed: " + e.getMessage(), e);
        }
        // An empty string still yields a non-empty gzip stream, unlike null.
        return out.toByteArray();
    }

    /**
     * Un-gzips the bytes. Null or empty input gives an empty array; input that is not gzip data throws
     * {@link UncheckedIOException}.
     */
    public static byte[] uncompress(byte[] gz) {
        if (gz == null || gz.length == 0) {
            return new byte[0];
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            // Reads to the end of the gzip data; truncated or corrupt input shows up as an
            // IOException, caught below.
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException("gunzip failed: " + e.getMessage(), e);
        }
    }
}
