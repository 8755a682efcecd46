package kd.epm.eb.spread.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson mappers, one per type and made once (an ObjectMapper is thread-safe once configured).
 * The types carry their own serializers through annotations, so a plain mapper does.
 */
public class ObjectMapperCache {

    private static final Map<Class<?>, ObjectMapper> MAPPERS = new ConcurrentHashMap<>(8);

    private ObjectMapperCache() {
    }

    public static ObjectMapper getObjectMapper(Class<?> type) {
        return MAPPERS.computeIfAbsent(type, t -> new ObjectMapper());
    }
}
