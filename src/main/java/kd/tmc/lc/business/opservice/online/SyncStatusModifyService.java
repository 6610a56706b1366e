/*
 * Runs the shared sync-status flow against the lc_bizapply form.
 */
package kd.tmc.lc.business.opservice.online;

/**
 * 修改申请单同步状态
 *
 */
public class SyncStatusModifyService extends AbstractSyncStatusService{

    @Override
    protected String getFormId() {
        return "lc_bizapply";
    }
}
