/*
 * Keeps one model cache per model id for the whole process. The first getOrCreate for an id reads
 * the model from the store, and later calls get the same instance until remove drops it.
 */
package kd.epm.eb.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.cache.impl.ModelCacheHelper;

/**
 * Holds one model cache per model id, built from the host store on first use.
 */
public final class ModelCacheContext {

    /**
     * Concurrent so that callers on several threads share one map; computeIfAbsent builds each
     * model's cache at most once per id while it is present.
     */
    private static final Map<Long, IModelCacheHelper> CACHES = new ConcurrentHashMap<>();

    private ModelCacheContext() {
    }

    /**
     * @return the cache of the model, built when absent
     */
    public static IModelCacheHelper getOrCreate(Long modelId) {
        return CACHES.computeIfAbsent(modelId, ModelCacheHelper::new);
    }

    /**
     * Drops the cache of the model (and with it the member-property cache), so that the next
     * {@link #getOrCreate(Long)} reads the store again.
     */
    public static void remove(Long modelId) {
        // Store changes made after a cache was built stay unseen until this is called.
        CACHES.remove(modelId);
    }
}
