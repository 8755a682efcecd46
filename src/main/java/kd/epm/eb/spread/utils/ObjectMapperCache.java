/*
 * Hands every caller one shared Jackson ObjectMapper.
 */
package kd.epm.eb.spread.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The Jackson mapper of the spread types (an ObjectMapper is thread-safe once configured). The
 * types carry their own serializers through annotations, so one plain mapper does for every type.
 */
public class ObjectMapperCache {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private ObjectMapperCache() {
    }

    /**
     * Every type gets the same instance, so changing its configuration changes it for all callers.
     */
    public static ObjectMapper getObjectMapper(Class<?> type) {
        return MAPPER;
    }
}
