/*
 * Serializes a template model into one string holding two marked JSON sections, and parses such
 * strings back. On write, a reflective walk of the object graph records each concrete class it
 * meets against the interfaces that class declares, and that interface-to-class map is written
 * ahead of the model's own JSON. On read, regexes cut both sections out, the map becomes an
 * ITemplateParseConfig that tells fastjson which class to build for each interface, and the model
 * is parsed with it. Strings without the classNameMap marker go to FixtemplateSerializerUtil
 * instead. Parsed models get row and column headers rebuilt when they are missing.
 */
package kd.epm.eb.spread.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.support.spring.PropertyPreFilters;
import com.alibaba.fastjson.util.IdentityHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.eb.spread.template.afix.serializer.FixtemplateSerializerUtil;
import kd.epm.eb.spread.template.arearangedim.IAreaRangeEntry;
import kd.epm.eb.spread.template.cache.TemplateCache;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.utils.DimPropertyHelper;

public class TemplateModelJSONUtil {

    /**
     * Reluctant groups capture the text between an opening marker such as "classNameMap":" and the
     * next closing marker "classNameMap. This matches the layout toJSONString builds:
     * "classNameMap":"{…}"classNameMap"iTemplateModel":"{…}"iTemplateModel.
     */
    private static final Pattern CLASS_NAME_MAP_PATTERN = Pattern.compile("\"classNameMap\":\"(.+?)\"classNameMap");
    private static final Pattern ITEMPLATEMODEL_PATTERN = Pattern.compile("\"iTemplateModel\":\"(.+?)\"iTemplateModel");

    /**
     * 获取jvm里是否已经有了某个类的序列化类，如果有就不需要写到跟iTemplateModel平级的序列化表里
     */
    public static final IdentityHashMap<Type, ObjectDeserializer> IDENTITY_HASH_MAP = ParserConfig.getGlobalInstance().getDerializers();

    /**
     * 把iTempleteModel对象的引用类型和实现类按照map的结构序列化成一个json串内容，取子串一两段作为map的key，
     * 把iTemplateModel(ITemplateModel也是引用类型)按照实现类序列化成一个json串内容，取子串一段作为map的value，
     * 返回的就是classNameMap写在前面，iTemplateModel写在后面的一个串。
     * 不把序列化的引用类型和实现类直接拼在jsonArr上的原因是，jsonArr的解析里前面的子串已经拿到了一个父类，
     * 解析后面的子串的时候再根据父类说明的类型解析不同的实现类，必然会出现实现类之间的属性转换！
     * 而map的解析，根据类中的类型映射，拿到解析的类实例，只要属性名一致，解析是错不了的。不会出现父类拿到子类信息。
     * @param iTemplateModel 模板
     * @return 特殊的json串
     */
    public static String toJSONString(ITemplateModel iTemplateModel) {
        if (Objects.isNull(iTemplateModel)) {
            throw new NullPointerException("iTemplateModel is null");
        }
        HashMap<Class, Class> classNameMap = new HashMap<>(16);
        // The walk fills classNameMap in place; the map has to be complete before it is turned
        // into JSON on the next lines.
        getObjectClassType(iTemplateModel, classNameMap);
        //防止map存在父类导致子类没有被序列化到ClassNameMap中导致解析父类转成子类异常。
        ensureKnownClassNameMap(classNameMap);
        // The reader loads this section as a map of strings and passes each key and value to
        // Class.forName, so this map must come out as class names.
        String classNameMapJson = JSON.toJSONString(classNameMap);
        String classNameMapJsonString = "\"classNameMap\":\"" + classNameMapJson + "\"classNameMap";
        // Properties named quoteMembers, quoteMembersWithScope or mdxNumber are dropped from the
        // model JSON, so parsing does not restore them.
        PropertyPreFilters filters = new PropertyPreFilters();
        PropertyPreFilters.MySimplePropertyPreFilter excludefilter = filters.addFilter();
        excludefilter.addExcludes("quoteMembers");
        excludefilter.addExcludes("quoteMembersWithScope");
        excludefilter.addExcludes("mdxNumber");

        String iTemplateModelJson = JSON.toJSONString(iTemplateModel, excludefilter);
        String iTemplateModelJsonString = "\"iTemplateModel\":\"" + iTemplateModelJson + "\"iTemplateModel";
        return classNameMapJsonString + iTemplateModelJsonString;
    }

    /**
     * Delegates to TemplateCache with 0L as first argument instead of parsing here;
     * $parseITemplateModel is the method that parses directly.
     */
    public static ITemplateModel parseITemplateModel(String jsonString) {
        return TemplateCache.getTemplate(0L,jsonString);
    }

    /**
     * Returns null for a null or empty string. A string containing classNameMap anywhere is
     * treated as the two-section format and must hold both sections, otherwise the extract helpers
     * throw NullPointerException with a localized message. Any other string is read by
     * FixtemplateSerializerUtil.
     */
    public static ITemplateModel $parseITemplateModel(String jsonString) {
        ITemplateModel templateModel = null;
        if (StringUtils.isEmpty(jsonString)) {
            return null;
        } else if (jsonString.contains("classNameMap")) {
            String classNameMapJson = getClassNameMapJsonString(jsonString);
            String iTemplateModelJson = getiTemplateModelJsonString(jsonString);
            HashMap<String, String> classNameMap = JSON.parseObject(classNameMapJson, HashMap.class);
            // These three bindings are always set and overwrite whatever the stored map holds for
            // the same interfaces, so those interfaces parse to the listed default classes.
            classNameMap.put("kd.epm.eb.spread.template.dimension.IDimensionMember",
                "kd.epm.eb.spread.template.dimension.DefaultDimMember");
            classNameMap.put("kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry",
                "kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry");
            classNameMap.put("kd.epm.eb.spread.template.metric.IMetricDimMmeber",
                "kd.epm.eb.spread.template.metric.DefaultMetricDimMmeber");
            ITemplateParseConfig iTemplateParseConfig = initITemplateParseConfigClassNameMap(classNameMap);

            templateModel = JSON.parseObject(iTemplateModelJson, ITemplateModel.class, iTemplateParseConfig,
                JSON.DEFAULT_PARSER_FEATURE);
            // A java.lang.reflect.Proxy result means the root came back as an interface proxy
            // rather than a mapped class. The retry rewrites the kd.epm.eb.business.template
            // prefix in the stored names to kd.epm.eb.spread.template and parses again. Unlike the
            // first pass, the retry map does not get the three fixed bindings.
            if(templateModel instanceof Proxy){
                classNameMapJson = classNameMapJson.replaceAll("kd.epm.eb.business.template","kd.epm.eb.spread.template");
                classNameMap = JSON.parseObject(classNameMapJson, HashMap.class);
                iTemplateParseConfig = initITemplateParseConfigClassNameMap(classNameMap);
                templateModel = JSON.parseObject(iTemplateModelJson, ITemplateModel.class, iTemplateParseConfig,
                        JSON.DEFAULT_PARSER_FEATURE);
            }

            //处理优化后不存储计算生成的参数的兼容性问题
            afterParseObject(templateModel);
        } else {
            templateModel = FixtemplateSerializerUtil.read(jsonString);
        }
        return templateModel;
    }

    /**
     * Rebuilds a header list only when it is null or empty and the matching dimension list is
     * non-null; existing headers are left alone. Each dimension adds a Dimension header followed
     * by one Property header per property entry. For example, row dimensions A (properties p1, p2)
     * and B give [A, p1, p2, B]. The new list is set on the entry before it is filled, so the
     * entry holds the filled list.
     */
    private static void afterParseObject(ITemplateModel templateModel){
        IAreaRangeEntry areaRangeEntry = templateModel == null? null:templateModel.getAreaRangeEntry();
        if(areaRangeEntry != null){
            if(areaRangeEntry.getRowHeaders() == null || areaRangeEntry.getRowHeaders().isEmpty()){
                if(areaRangeEntry.getRowdimensions() != null){
                    List<IHeaderInfo> headerInfos = new ArrayList<>(16);
                    areaRangeEntry.setRowHeaders(headerInfos);
                    areaRangeEntry.getRowdimensions().forEach(d->{
                        headerInfos.add(new HeaderInfo("Dimension",d.getNumber()));
                        if(d.getPropertyEntries()!=null && d.getPropertyEntries().size()>0){
                            d.getPropertyEntries().forEach(p->{
                                headerInfos.add(new HeaderInfo(p.getId(),p.getNumber(),p.getName(),"Property",
                                        d.getNumber(), DimPropertyHelper.getPropertySign(p.getNumber(),p.getDseq()+"","t")));
                            });
                        }
                    });
                }
            }
            if(areaRangeEntry.getColHeaders() == null || areaRangeEntry.getColHeaders().isEmpty()){
                if(areaRangeEntry.getColdimensions() != null){
                    List<IHeaderInfo> headerInfos = new ArrayList<>(16);
                    areaRangeEntry.setColHeaders(headerInfos);
                    areaRangeEntry.getColdimensions().forEach(d->{
                        headerInfos.add(new HeaderInfo("Dimension",d.getNumber()));
                        if(d.getPropertyEntries()!=null && d.getPropertyEntries().size()>0){
                            d.getPropertyEntries().forEach(p->{
                                headerInfos.add(new HeaderInfo(p.getId(),p.getNumber(),p.getName(),"Property",
                                        d.getNumber(), DimPropertyHelper.getPropertySign(p.getNumber(),p.getDseq()+"","t")));
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * 遍历对象图的引用类型，把对象实现的接口类型和实现类类型作为map的键值对写入，其中class代码类型也是引用类型
     * 1、如果是基本类型就不用管
     * 2、如果是list、set就取第一个元素递归，map就遍历键和值递归
     * 3、其他引用类型把实现的接口写入map后，再对非静态、非transient字段递归
     *
     * @param obj          对象
     * @param classNameMap class类型
     */
    private static void getObjectClassType(Object obj, HashMap<Class, Class> classNameMap) {
        if (Objects.isNull(obj)) {
            return;
        }
        Class<?> aClass = obj.getClass();
        // Stops when this class is already recorded as an implementation. Its fields are therefore
        // walked only for the first instance seen, and later instances with different field
        // contents are not visited.
        for (Class clazz : classNameMap.values()) {
            if (aClass.equals(clazz)) {
                return;
            }
        }
        // Classes that need walking are everything except primitives, wrappers, BigInteger,
        // BigDecimal, String, the date and time types, and enums.
        if (needsWalk(aClass)) {
            //判断集合类型
            if (List.class.isAssignableFrom(aClass)) {
                // Only the first element is inspected, so later elements of other classes are not
                // recorded; sets are handled the same way below.
                List list = (List) obj;
                if (list.size() > 0) {
                    Object first = list.get(0);
                    getObjectClassType(first, classNameMap);
                }
            } else if (Set.class.isAssignableFrom(aClass)) {
                Set set = (Set) obj;
                if (set.size() > 0) {
                    Object first = set.iterator().next();
                    getObjectClassType(first, classNameMap);
                }
            } else if (Map.class.isAssignableFrom(aClass)) {
                // Unlike lists and sets, every key and every value of a map is walked.
                Map map = (Map) obj;
                if (map.size() > 0) {
                    for (Object key : map.keySet()) {
                        getObjectClassType(key, classNameMap);
                    }
                    for (Object value : map.values()) {
                        getObjectClassType(value, classNameMap);
                    }
                }
            } else {
                // getInterfaces returns only the interfaces this class declares directly, not
                // those of its superclasses. An interface keeps the first implementation recorded
                // for it. Nothing is recorded when fastjson's global config already holds a
                // deserializer for the class.
                for (Class<?> anInterface : aClass.getInterfaces()) {
                    //如果接口已存在class就不覆盖了。 集合要遍历所有的情况，时间太长了，因此直接判断表头的class。
                    if (Objects.isNull(classNameMap.get(anInterface))) {
                        //如果该接口的实现类在jvm里存在序列化器，表示该类型已经可被序列化，就不需要往classNameMap写类型信息了
                        if (Objects.isNull(IDENTITY_HASH_MAP.get(aClass))) {
                            classNameMap.put(anInterface, aClass);
                        }
                    }
                }

                // getDeclaredFields covers only fields declared on this exact class, so inherited
                // fields are not walked. Static and transient fields are skipped, and a field that
                // cannot be read is ignored.
                Field[] declaredFields = aClass.getDeclaredFields();
                for (Field declaredField : declaredFields) {
                    int modifiers = declaredField.getModifiers();
                    if(Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)){
                        continue;
                    }
                    ReflectionUtils.makeAccessible(declaredField);
                    try {
                        Object o = declaredField.get(obj);
                        getObjectClassType(o, classNameMap);
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Classes are compared exactly, so a subclass of a listed type that is not itself listed is
     * still walked.
     */
    private static boolean needsWalk(Class<?> clazz) {
        return !clazz.isPrimitive() &&
            clazz != Boolean.class &&
            clazz != Character.class &&
            clazz != Byte.class &&
            clazz != Short.class &&
            clazz != Integer.class &&
            clazz != Long.class &&
            clazz != Float.class &&
            clazz != Double.class &&
            clazz != BigInteger.class &&
            clazz != BigDecimal.class &&
            clazz != String.class &&
            clazz != Date.class &&
            clazz != java.sql.Date.class &&
            clazz != Time.class &&
            clazz != Timestamp.class &&
            !clazz.isEnum();
    }

    /**
     * Guarantees bindings for three interfaces the walk can miss, for example when a collection's
     * first element does not implement them. An existing binding is kept, and a class that cannot
     * be loaded is skipped.
     */
    private static void ensureKnownClassNameMap(HashMap<Class, Class> classNameMap) {
        putIfAbsentSafe(classNameMap,
            "kd.epm.eb.spread.template.metric.IMetricDimMmeber",
            "kd.epm.eb.spread.template.metric.DefaultMetricDimMmeber");
        putIfAbsentSafe(classNameMap,
            "kd.epm.eb.spread.template.dimension.IDimensionMember",
            "kd.epm.eb.spread.template.dimension.DefaultDimMember");
        putIfAbsentSafe(classNameMap,
            "kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry",
            "kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry");
    }

    private static void putIfAbsentSafe(HashMap<Class, Class> classNameMap, String interfaceName, String implName) {
        try {
            Class<?> interfaceClass = Class.forName(interfaceName);
            if (!classNameMap.containsKey(interfaceClass)) {
                classNameMap.put(interfaceClass, Class.forName(implName));
            }
        } catch (ClassNotFoundException ignored) {
        }
    }

    /**
     * Returns the first classNameMap section found, or throws NullPointerException with a
     * localized message when there is none; the iTemplateModel extractor below works the same way.
     */
    private static String getClassNameMapJsonString(String jsonString) {
        Matcher classNameMapMatcher = CLASS_NAME_MAP_PATTERN.matcher(jsonString);
        if (classNameMapMatcher.find()) {
            return classNameMapMatcher.group(1);
        }
        throw new NullPointerException(ResManager.loadKDString("jsonString格式有误，无法找到classNameMap格式串。", "TemplateModelJSONUtil_0", "epm-eb-spread"));
    }

    private static String getiTemplateModelJsonString(String jsonString) {
        Matcher iTemplateModelMatcher = ITEMPLATEMODEL_PATTERN.matcher(jsonString);
        if (iTemplateModelMatcher.find()) {
            return iTemplateModelMatcher.group(1);
        }
        throw new NullPointerException(ResManager.loadKDString("jsonString格式有误，无法找到iTemplateModel格式串。", "TemplateModelJSONUtil_1", "epm-eb-spread"));
    }

    /**
     * Resolves each name pair with Class.forName and binds the interface to the implementation in
     * a new config. A pair where either class cannot be loaded is dropped without error.
     */
    private static ITemplateParseConfig initITemplateParseConfigClassNameMap(HashMap<String, String> classNameMap) {
        ITemplateParseConfig iTemplateParseConfig = new ITemplateParseConfig();
        for (Map.Entry<String, String> entry : classNameMap.entrySet()) {
            try {
                Class<?> interfaceClass = Class.forName(entry.getKey());
                Class<?> implClass = Class.forName(entry.getValue());
                iTemplateParseConfig.getClassNameMap().put(interfaceClass, implClass);
            } catch (ClassNotFoundException ignored) {
            }

        }
        return iTemplateParseConfig;
    }

    /**
     * 把obj对象的引用类型和实现类按照map的结构序列化成一个json串，取子串一两段作为map的key，
     * 把obj按照实现类序列化成一个json串，取子串一段作为map的value，返回的就是classNameMap写在前面，iTemplateModel写在后面的一个串。
     * @param obj    模板
     * @return 特殊的json串
     */
    public static String toJSONString(Object obj) {
        if (Objects.isNull(obj)) {
            throw new NullPointerException("iTemplateModel is null");
        }
        HashMap<Class, Class> classNameMap = new HashMap<>(16);
        // Unlike the ITemplateModel overload, this one adds no fixed bindings and excludes no
        // properties; a caller whose argument's static type is ITemplateModel gets the other
        // overload.
        getObjectClassType(obj, classNameMap);
        String classNameMapJson = JSON.toJSONString(classNameMap);
        String classNameMapJsonString = "\"classNameMap\":\"" + classNameMapJson + "\"classNameMap";
        String iTemplateModelJson = JSON.toJSONString(obj);
        String iTemplateModelJsonString = "\"iTemplateModel\":\"" + iTemplateModelJson + "\"iTemplateModel";
        return classNameMapJsonString + iTemplateModelJsonString;
    }
}
