/*
 * Runs three independent checks on each letter of credit before it is unaudited, and each failed
 * check adds its own error. Unaudit is refused when an application record of the change-card
 * business type points to this letter, when the bill was created by initialization, or when it
 * went through the online channel and already has a bank-enterprise status.
 */
package kd.tmc.lc.business.validate.lettercredit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.StringUtils;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;

/**
 * @Description   信用证开证服务端反审核校验器
 */
public class LetterCreditUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the fields that the unaudit checks read.
        List<String> fields = super.getSelector();
        fields.add("id");
        fields.add("creditno");
        fields.add("isinit");
        fields.add("tradechannel");
        fields.add("bebankstatus");
        fields.add("sourcebilltype");
        fields.add("billentry");
        return fields;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject letterCredit =  dataEntity.getDataEntity();

            //已生成下游改证业务申请时，不允许反审核。
            QFilter filter = new QFilter("lettercredit", "=", letterCredit.getLong("id"));
            filter.and("biztype", "=", LetterBizTypeEnum.EDIT_CARD.getValue());
            boolean exists = TmcDataServiceHelper.exists("lc_bizapply", filter.toArray());
            if (exists) {
                String creditNo = letterCredit.getString("creditno");
                // The message is loaded with no arguments, and String.format then fills the credit
                // number into its placeholder.
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("信用证号“%s”已存在下游改证业务申请，不允许反审核。", "LetterCreditUnAuditValidator_1", "tmc-lc-business", new Object[0]), creditNo));
            }

            // 初始化生成的信用证开证单据不允许反审核。
            if (letterCredit.getBoolean("isinit")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("初始化生成的信用证开证单据，不允许反审核。", "LetterCreditUnAuditValidator_2", "tmc-lc-business", new Object[0]));
            }

            //单据已提交银企，反审核报错
            validateIsCommitBei(dataEntity, letterCredit);
        }
    }

    /**
     * Refuses unaudit for an online bill whose bank-enterprise status is non-empty; offline bills
     * and online bills with an empty status pass.
     */
    private void validateIsCommitBei(ExtendedDataEntity dataEntity, DynamicObject letterCredit){
        //线上交易且银企状态不为空时，表示已提交银企联云，不允许反审核
        if(StringUtils.equalsAny(TradeChannelEnum.ONLINE.getValue(), new String[]{letterCredit.getString("tradechannel")}) && EmptyUtil.isNoEmpty(letterCredit.getString("bebankstatus"))){
            addErrorMessage(dataEntity, ResManager.loadKDString("单据已提交银企，不能反审核。", "LetterCreditUnAuditValidator_3", "tmc-lc-business", new Object[0]));
        }
    }

}
