/*
 * Runs the shared sync-status flow against the lc_lettercredit form.
 */
package kd.tmc.lc.business.opservice.online;

/**
 * 开证申请同步状态
 *
 */
public class SyncStatusOpenService extends AbstractSyncStatusService{

    @Override
    protected String getFormId() {
        return "lc_lettercredit";
    }
}
