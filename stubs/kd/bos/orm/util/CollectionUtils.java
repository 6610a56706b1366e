/*
 * Stand-in for the platform's collection utility (host platform, not served by any registry).
 */
package kd.bos.orm.util;

import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
