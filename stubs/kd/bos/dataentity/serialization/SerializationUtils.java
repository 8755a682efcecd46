// Stand-in for the host platform: Java serialization to/from Base64, and JSON through fastjson.
package kd.bos.dataentity.serialization;

import java.io.Serializable;
import java.util.Base64;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static String serializeToBase64(Object o) {
        return Base64.getEncoder().encodeToString(org.apache.commons.lang3.SerializationUtils.serialize((Serializable) o));
    }

    public static Object deSerializeFromBase64(String s) {
        return org.apache.commons.lang3.SerializationUtils.deserialize(Base64.getDecoder().decode(s));
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
