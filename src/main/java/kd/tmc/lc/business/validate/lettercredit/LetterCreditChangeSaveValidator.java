/*
 * Validates a letter of credit when a change is saved, adding errors without stopping at the first
 * one. It requires a non-zero amount once audited. The computed amount must not fall below
 * creditamount. It recomputes the not-yet-arrived amount and writes it back onto the bill, then
 * caps every amount field. It also checks the linked opening application, the credit limit for
 * saved bills, required bank and currency, surety data and credit-number uniqueness. Flags in the
 * operation variables decide whether the application and surety checks run.
 */
package kd.tmc.lc.business.validate.lettercredit;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.AmountProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.resource.TmcBizResource;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.business.validate.resource.LcBusResourceEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;
import kd.tmc.lc.common.property.LetterCreditProp;

/**
 * @Description 信用证变更保存校验器
 */
public class LetterCreditChangeSaveValidator extends AbstractTmcBizOppValidator {
   @Override
    public List<String> getSelector() {
        // Extends the base selector with the header and surety-entry fields the checks and helper
        // calls work on.
        List<String> sic = super.getSelector();
        sic.add("totalarramount");
        sic.add("notarramount");
        sic.add("amountscaleupper");
        sic.add("amount");
        sic.add("billstatus");
        sic.add("isforward");
        sic.add("forwarddays");
        sic.add("creditlimit");
        sic.add("amount");
        sic.add("bank");
        sic.add("credittype");
        sic.add("org");
        sic.add("currency");
        sic.add("creditapplyno");
        sic.add("entry_surety");
        sic.add("entry_surety.suretycurrency");
        sic.add("suretycur");
        sic.add("suretymoney");
        sic.add("guarantee");
        sic.add("promisrate");
        sic.add("creditno");
        sic.add("creditamount");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // The operation variables act as switches. If the auditPush key is present at all, the
        // application checks are skipped. An OP_HISTORY_KEY value of "true" skips the surety
        // check.
        Map<String, String> variables = this.getOption().getVariables();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject letterCredit = dataEntity.getDataEntity();
            BigDecimal amount = letterCredit.getBigDecimal("amount");
            String billStatus = letterCredit.getString("billstatus");

            // 已审核时金额不能为0
            if(BillStatusEnum.AUDIT.getValue().equals(billStatus) && BigDecimal.ZERO.compareTo(amount) == 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“金额”。", "LetterCreditChangeSaveValidator_1", "tmc-lc-business", new Object[0]));
            }

            BigDecimal letterAmount = LetterCreditHelper.getAmount(letterCredit);
            BigDecimal creditAmount = letterCredit.getBigDecimal("creditamount");
            // The error fires when the computed amount is below creditamount. Equal values pass.
            if(letterAmount.compareTo(creditAmount) < 0) {
                this.addErrorMessage(dataEntity, LcBusResourceEnum.LetterCreditChangeSaveValidator_9.loadKDString());
            }

            // 计算未到单金额
            BigDecimal totalArrAmount = letterCredit.getBigDecimal("totalarramount");
            // This mutates the bill being saved. For example, a computed amount of 1100 with 400
            // already arrived stores 700. Because this runs before the property loop below, the
            // new value is what the cap check sees.
            letterCredit.set("notarramount", letterAmount.subtract(totalArrAmount));

            // 金额的大小校验
            for (IDataEntityProperty prop : letterCredit.getDataEntityType().getProperties()) {
                // Walks every property of the bill's type and tests each amount property against
                // Constants.MAX_AMOUNT. Each field over the limit adds its own message, using the
                // field's localized display name.
                if (prop instanceof AmountProp && letterCredit.getBigDecimal(prop.getName()).compareTo(Constants.MAX_AMOUNT) > 0) {
                    this.addErrorMessage(dataEntity, new TmcBizResource().checkAmountMaxValue(prop.getDisplayName().getLocaleValue()));
                }
            }

            // 信用证保存时不是通过开证申请推送过来的信用证才需要做校验。
            String creditApplyNo = letterCredit.getString("creditapplyno");
            // Runs only when the bill was not pushed by an audit and carries an application
            // number.
            if(!variables.containsKey("auditPush") && EmptyUtil.isNoEmpty(creditApplyNo)) {
                // 校验开证申请单
                QFilter filter = new QFilter("billno", "=", creditApplyNo);
                DynamicObject applyBill = QueryServiceHelper.queryOne("lc_bizapply", "id,billstatus", filter.toArray());
                // A missing application bill and an unaudited one produce the same message.
                if(EmptyUtil.isEmpty(applyBill) || !BillStatusEnum.AUDIT.getValue().equals(applyBill.getString("billstatus"))) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("开证处理单对应的开证申请单状态异常，请检查。", "LetterCreditChangeSaveValidator_0", "tmc-lc-business", new Object[0]));
                }

                // 开证申请重复校验
                if(LetterCreditHelper.isExistsLcApply(letterCredit)) {
                    // The application number is passed as the argument that fills the %s in the
                    // message.
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("开证申请值“%s”已存在，请输入其他值。", "LetterCreditChangeSaveValidator_7", "tmc-lc-business", new Object[] { creditApplyNo }));
                }
            }

            // 暂存状态时校验授信额度
            if(BillStatusEnum.SAVE.getValue().equals(billStatus)) {
                String checkMsg = LetterCreditHelper.checkCreditlimit(dataEntity);
                if (EmptyUtil.isNoEmpty(checkMsg)) {
                    this.addErrorMessage(dataEntity, checkMsg);
                }
            }

            // 开证行字段校验
            if(EmptyUtil.isEmpty(letterCredit.getDynamicObject("bank"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“开证行”。", "LetterCreditChangeSaveValidator_2", "tmc-lc-business", new Object[0]));
            }

            // 币种字段非空校验
            if(EmptyUtil.isEmpty(letterCredit.getDynamicObject("currency"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“币种”。", "LetterCreditChangeSaveValidator_3", "tmc-lc-business", new Object[0]));
            }

            // 最新数据的时候才去校验担保
            if (!"true".equals(variables.get(LetterCreditProp.OP_HISTORY_KEY))) {
                String checkMsg = LetterCreditHelper.checkContainsSurety(letterCredit);
                if (EmptyUtil.isNoEmpty(checkMsg)) {
                    this.addErrorMessage(dataEntity, checkMsg);
                }
            }

            // 信用证号重复校验
            if (LetterCreditHelper.isExistsCreditNo(letterCredit)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("信用证号值“%s”已存在，请输入其他值。", "LetterCreditChangeSaveValidator_8", "tmc-lc-business", new Object[] { letterCredit.getString("creditno") }));
            }
        }
    }
}
