package kd.epm.eb.spread.template;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * fastjson parser configuration that binds interfaces to the implementation classes recorded in
 * the stored class-name map. Interfaces without a mapping are left to fastjson.
 */
public class ITemplateParseConfig extends ParserConfig {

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
        Class<?> impl = clazz == null ? null : classNameMap.get(clazz);
        if (impl != null) {
            return super.getDeserializer(impl, impl);
        }
        return super.getDeserializer(clazz, type);
    }
}
