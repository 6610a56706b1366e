/* Stand-in for the treasury base's DynamicObjectCompareHelper: flattens bills to maps and lists the fields that differ. */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObjectCompareHelper {

    /** Field name to value for the bill's top-level fields; references become their id, entries are left out. */
    public static Map<String, Object> dynamicObj2Map(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            if ("entry".equals(prop.getKind())) {
                continue;
            }
            Object value = obj.get(prop.getName());
            map.put(prop.getName(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return map;
    }

    /** Keys whose values differ between the two maps, each with [old, new]. */
    public static Map<String, List<Object>> entriesDiffering(Map<String, ?> left, Map<String, ?> right) {
        Set<String> keys = new LinkedHashSet<>(left.keySet());
        keys.addAll(right.keySet());
        Map<String, List<Object>> result = new LinkedHashMap<>();
        for (String key : keys) {
            Object a = left.get(key);
            Object b = right.get(key);
            boolean same = a instanceof BigDecimal && b instanceof BigDecimal
                    ? ((BigDecimal) a).compareTo((BigDecimal) b) == 0 : Objects.equals(a, b);
            if (!same) {
                result.put(key, Arrays.asList(a, b));
            }
        }
        return result;
    }
}
