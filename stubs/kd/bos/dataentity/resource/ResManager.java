/*
 * Stand-in for the platform's resource manager (host platform, not served by any registry).
 * Returns the given text itself, formatted with its arguments; no translation tables.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    public static String loadResFormat(String text, String resourceId, String systemType, Object... args) {
        return loadKDString(text, resourceId, systemType, args);
    }
}
