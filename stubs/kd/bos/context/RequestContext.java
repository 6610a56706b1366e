/*
 * Stand-in for the platform's request context (host platform, not served by any registry): the
 * signed-in user and org, set by the host (system properties kd.user.id and kd.org.id).
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Long.getLong("kd.user.id", 0L);
    }

    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }

    public long getOrgId() {
        return Long.getLong("kd.org.id", 0L);
    }

    public String getClient() {
        return "host";
    }

    public String getLoginIP() {
        return "localhost";
    }

    public String getAccountId() {
        return "0";
    }
}
