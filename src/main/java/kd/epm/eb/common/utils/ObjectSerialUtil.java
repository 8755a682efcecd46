/*
 * Packs a Serializable object graph into Base64 text and reads it back, using commons-lang3
 * serialization, so a round trip works only for classes that can be serialized on both sides.
 */
package kd.epm.eb.common.utils;

import java.io.Serializable;
import java.util.Base64;

import org.apache.commons.lang3.SerializationUtils;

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
        // The cast throws ClassCastException for an object that is not Serializable, before any
        // bytes are written; a field that cannot be serialized fails inside commons-lang3 with
        // SerializationException.
        return obj == null ? null : Base64.getEncoder().encodeToString(SerializationUtils.serialize((Serializable) obj));
    }

    /**
     * Reads back an object written by {@link #toByteSerialized(Object)}. Null or empty text gives null.
     */
    public static Object deSerializedBytes(String serialized) {
        // Text that is not valid Base64 makes the decoder throw IllegalArgumentException.
        return serialized == null || serialized.isEmpty() ? null : SerializationUtils.deserialize(Base64.getDecoder().decode(serialized));
    }
}
