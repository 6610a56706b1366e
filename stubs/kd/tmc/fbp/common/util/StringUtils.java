/* Stand-in for the treasury base's StringUtils: whether a string equals any of some candidates. */
package kd.tmc.fbp.common.util;

import java.util.Objects;

public class StringUtils {

    public static boolean equalsAny(String str, String... candidates) {
        if (candidates == null) {
            return false;
        }
        for (String c : candidates) {
            if (Objects.equals(str, c)) {
                return true;
            }
        }
        return false;
    }
}
