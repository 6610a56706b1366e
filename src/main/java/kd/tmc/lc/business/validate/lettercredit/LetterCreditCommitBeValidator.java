/*
 * Guards the submission of a letter of credit to the bank-enterprise direct connection. A bill
 * whose trade channel is not online gets one error and no further checks. Every other bill goes
 * through all remaining checks, so it can collect several errors. These cover status, prior
 * submission, downstream links, date, connection settings, data source and, for one bank category,
 * the file server parameter.
 */
package kd.tmc.lc.business.validate.lettercredit;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.DataSourceEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.OnlineServiceHelper;

/**
 * <p>信用证提交银企直联校验器</p>
 */
public class LetterCreditCommitBeValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Loads the fields the checks below read, including org and bank, which the
        // connection-setting lookup and the parameter query depend on.
        List<String> sic = super.getSelector();
        sic.add("tradechannel");
        sic.add("creditstatus");
        sic.add("isinit");
        sic.add("bebankstatus");
        sic.add("billstatus");
        sic.add("bizdate");
        sic.add("org");
        sic.add("bank");
        sic.add("datasources");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject lcBill = extendedDataEntity.getDataEntity();

            // 交易渠道非银企直联的单据不允许提交，其余校验跳过
            if(!TradeChannelEnum.ONLINE.getValue().equals(lcBill.getString("tradechannel"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("请选择交易渠道为银企直联的单据。", "LetterCreditCommitBeValidator_0", "tmc-lc-business"));
                // Skipping here means an offline bill reports only the channel error.
                continue;
            }

            // 状态校验（已审核后才可以提交）
            if(!BillStatusEnum.isAudit(lcBill.getString("billstatus"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("请选择已审核的单据。", "LetterCreditCommitBeValidator_1", "tmc-lc-business"));
            }

            // 银企直联提交状态必须为空
            if (EmptyUtil.isNoEmpty(lcBill.getString("bebankstatus"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("单据已提交银企直联，不能重复提交。", "LetterCreditCommitBeValidator_2", "tmc-lc-business"));
            }

            // 初始化为否才可进行操作
            if (lcBill.getBoolean("isinit")) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("如果交易渠道为银企直联，初始化为否才能进行操作，请重新选择数据。", "LetterCreditCommitBeValidator_3", "tmc-lc-business"));
            }

            // 存在下游到单单据不允许银企直联提交
            Long[] arrivalBillIds = TmcBotpHelper.getTargetBillIds("lc_lettercredit", lcBill.getPkValue(), "lc_arrival");
            if(EmptyUtil.isNoEmpty(arrivalBillIds)) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("信用证存在关联到下游到单单据不允许提交银企直联。",
                        "LetterCreditCommitBeValidator_4", "tmc-lc-business"));
            }


            // 提交银企直联，开证时间，应该晚于当前时间
            if(lcBill.getDate("bizdate").compareTo(new Date()) < 0) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("如果交易渠道为“银企直联”，“开证日期”应晚于当前日期。",
                        "LetterCreditCommitBeValidator_5", "tmc-lc-business"));
            }

            // 银企直联参数设置校验
            DynamicObject directConnSet = OnlineServiceHelper.getDirectConnSet(lcBill);
            if(EmptyUtil.isEmpty(directConnSet)) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("当前开证人+开证银行未在银企直联设置中配置开证账号。", "LetterCreditCommitBeValidator_6", "tmc-lc-business"));
            }

            // 校验是否是从银行直联接口生成的开证单
            if (DataSourceEnum.isByBank(lcBill.getString("datasources"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("由在线查询登记信用证生成的开证处理单，不允许再次提交银企直联。", "LetterCreditCommitBeValidator_7", "tmc-lc-business"));
            }

            // 校验文件服务器地址
            Long bankCateId = Optional.ofNullable(lcBill.getDynamicObject("bank"))
                    .map(r -> r.getDynamicObject("bank_cate")).map(r -> r.getLong("id")).orElse(0L);
            if (OnlineServiceHelper.CNCB_BANKTYPE == bankCateId) {
                // Reads the LC application's "sftpurl" parameter for the bill's org. It is
                // required only for this bank category.
                String fileUrl = TmcParameterHelper.getAppStringParameter(TmcAppEnum.LC.getId(), lcBill.getLong("org_id"), "sftpurl");
                if (EmptyUtil.isEmpty(fileUrl)) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("“文件服务器地址”为空，请先到系统参数中配置“文件服务器”信息。", "LetterCreditCommitBeValidator_8", "tmc-lc-business"));
                }
            }
        }
    }
}
