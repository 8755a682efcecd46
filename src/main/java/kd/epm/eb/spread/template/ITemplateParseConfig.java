/*
 * Redirects fastjson deserialization of template interfaces to concrete classes. A lookup takes
 * the implementation from the caller-filled map first and from the built-in element defaults
 * second. Only a type with neither mapping is handed to fastjson unchanged.
 */
package kd.epm.eb.spread.template;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;

/**
 * fastjson parser configuration that binds interfaces to the implementation classes recorded in
 * the stored class-name map. The writer records the classes found in the first element of each
 * list only, so the element interfaces that may sit in later elements alone (dimensions, row and
 * column dimension entries, headers) are read as their default classes when the map lacks them;
 * other interfaces without a mapping (the model itself among them) are left to fastjson.
 */
public class ITemplateParseConfig extends ParserConfig {

    private static final Map<Class<?>, Class<?>> DEFAULT_ELEMENT_CLASSES = new HashMap<>(4);

    static {
        DEFAULT_ELEMENT_CLASSES.put(IDimension.class, DefaultDimension.class);
        DEFAULT_ELEMENT_CLASSES.put(IRowColDimensionEntry.class, DefaultRowColDimensionEntry.class);
        DEFAULT_ELEMENT_CLASSES.put(IHeaderInfo.class, HeaderInfo.class);
    }

    /**
     * Per instance and empty at first; entries must be in place before the matching type is
     * deserialized, because each lookup reads the map at that moment.
     */
    private final Map<Class<?>, Class<?>> classNameMap = new HashMap<>(16);

    public ITemplateParseConfig() {
        super();
    }

    /**
     * Interface to implementation class; mutable.
     */
    public Map<Class<?>, Class<?>> getClassNameMap() {
        return classNameMap;
    }

    @Override
    public ObjectDeserializer getDeserializer(Class<?> clazz, Type type) {
        // getOrDefault uses the default only when the key is absent, so a key mapped to null hides
        // the default and falls through to fastjson; with no mapping at all, IDimension resolves
        // to DefaultDimension.
        Class<?> impl = clazz == null ? null : classNameMap.getOrDefault(clazz, DEFAULT_ELEMENT_CLASSES.get(clazz));
        if (impl != null) {
            // The implementation is passed as both class and type, so the requested type is not
            // used.
            return super.getDeserializer(impl, impl);
        }
        return super.getDeserializer(clazz, type);
    }
}
