/*
 * Stand-in for the platform's operation log service (host platform, not served by any registry):
 * keeps each record in table t_bos_applog.
 */
package kd.bos.servicehelper.log;

import kd.bos.log.api.AppLogInfo;
import kd.bos.orm.DataStore;

public class LogServiceHelper {

    public static void addLog(AppLogInfo info) {
        DataStore.execute("INSERT INTO t_bos_applog (fbizappid, fbizobjid, fopname, fopdescription, fuserid, forgid,"
                + " foptime) VALUES (?, ?, ?, ?, ?, ?, ?)", info.getBizAppID(), info.getBizObjID(), info.getOpName(),
                info.getOpDescription(), info.getUserID(), info.getOrgID(), info.getOpTime());
    }
}
