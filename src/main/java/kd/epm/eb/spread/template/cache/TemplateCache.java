/*
 * Keeps up to 64 parsed template models in a Guava cache and hands out clones, so a single parse
 * serves repeated requests for the same template text.
 */
package kd.epm.eb.spread.template.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import kd.bos.util.StringUtils;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelJSONUtil;

/**
 * Parsed templates, keyed by template id and JSON text. Callers change the models they get, so
 * every call returns a copy of the cached model.
 */
public class TemplateCache {

    /**
     * Guava evicts entries so the cache stays within this count.
     */
    private static final int MAX_SIZE = 64;

    private static final Cache<String, ITemplateModel> CACHE = CacheBuilder.newBuilder().maximumSize(MAX_SIZE).build();

    private TemplateCache() {
    }

    /**
     * The model parsed from the JSON (id 0 when the template is unknown); null for empty JSON.
     */
    public static ITemplateModel getTemplate(Long templateId, String json) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        // The key joins the id and the full JSON. The same JSON under ids 5 and 7 gives keys
        // "5:{...}" and "7:{...}", which are two separate entries, and a null id gives "null:"
        // followed by the JSON.
        String key = templateId + ":" + json;
        ITemplateModel cached = CACHE.getIfPresent(key);
        if (cached == null) {
            // Parse through the uncached entry point: parseITemplateModel calls back here.
            cached = TemplateModelJSONUtil.$parseITemplateModel(json);
            if (cached == null) {
                return null;
            }
            CACHE.put(key, cached);
        }
        return (ITemplateModel) cached.clone();
    }
}
