package kd.epm.eb.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

/**
 * Java serialization to and from text: the serialized bytes are carried as Base64. Transient fields are not kept,
 * so a round trip is a deep copy without the transient caches.
 */
public final class ObjectSerialUtil {

    private ObjectSerialUtil() {
    }

    /**
     * Serializes the object (which must be Serializable, with all it holds) and returns the bytes as Base64 text.
     * Null gives null.
     */
    public static String toByteSerialized(Object obj) {
        if (obj == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new UncheckedIOException("Serialization failed: " + e.getMessage(), e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Reads back an object written by {@link #toByteSerialized(Object)}. Null or empty text gives null.
     */
    public static Object deSerializedBytes(String serialized) {
        if (serialized == null || serialized.isEmpty()) {
            return null;
        }
        byte[] bytes = Base64.getDecoder().decode(serialized);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Deserialization failed: " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Deserialization failed: " + e.getMessage(), e);
        }
    }
}
