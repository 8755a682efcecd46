/*
 * Keeps one MemberPropCache per model id in a process-wide concurrent map. Each call first fetches
 * the current model cache from ModelCacheContext, then reuses the stored property cache only if it
 * was built against that same model cache object; otherwise it builds a new one.
 */
package kd.epm.eb.common.cache.propertycache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;

/**
 * Holds one member-property cache per model. It is built along with the model cache it reads members
 * from, and rebuilt when that model cache was dropped ({@link ModelCacheContext#remove(Long)}).
 */
public final class MemberPropCacheService {

    /**
     * Keyed by model id; entries are replaced, never removed, here.
     */
    private static final Map<Long, MemberPropCache> CACHES = new ConcurrentHashMap<>();

    private MemberPropCacheService() {
    }

    /**
     * @return the member-property cache of the model, built when absent
     */
    public static MemberPropCache getOrCreate(Long modelId) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // compute runs atomically for the key, so concurrent callers see one rebuilt cache. The ==
        // test compares object identity, so a rebuilt model cache always forces a rebuild, even if
        // it holds equal data.
        return CACHES.compute(modelId, (id, cache) ->
                cache != null && cache.getModelCache() == modelCache ? cache : new MemberPropCache(id, modelCache));
    }
}
