/*
 * Checks each detail row of a buyer interest bill on save: date order, amounts against the linked
 * arrival, and whether that arrival is already used by another buyer interest bill. validate walks
 * the "entry" collection and passes a 1-based row number to validateFieldLegal for its messages,
 * then calls validateRepeatBuyerInt. Every failure goes through addErrorMessage, so all rows and
 * all checks run and one save can collect several errors.
 */
package kd.tmc.lc.business.validate.buyerint;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 买方付息单保存校验器
 */
public class BuyerInterestBillSaveValidator extends AbstractTmcBizOppValidator{
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entry"); // 付息单明细
        selector.add("effectdate"); //生效日期
        selector.add("arrival"); //到单编号
        selector.add("enddate"); //融资到期日
        selector.add("accountamt"); //付息金额
        selector.add("financeamt"); //融资金额
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject buyerInt = extendedDataEntity.getDataEntity();
            //明细
            DynamicObjectCollection entry = buyerInt.getDynamicObjectCollection("entry");
            // Row numbers start at 1 to match what users see, so the third row is reported as 3.
            int rowIndex = 1;
            for (DynamicObject row : entry) {
                //校验录入数据的合理性
                validateFieldLegal(extendedDataEntity,row,rowIndex);
                //校验重复的付息单
                validateRepeatBuyerInt(extendedDataEntity,row);
                // Incremented only after both checks, so each check reports the same number for
                // the row.
                rowIndex++;
            }
        }
    }

    /**
     * 检查录入的数据的合理性
     */
    private void validateFieldLegal(ExtendedDataEntity extendedDataEntity, DynamicObject row,int rowIndex){

        // Both the arrival date and the unpaid amount used below come from this referenced
        // arrival.
        DynamicObject arrival = row.getDynamicObject("arrival");
        // A row with no arrival skips the checks against the arrival.
        Date arrivalDate = EmptyUtil.isEmpty(arrival) ? null : arrival.getDate("arrivaldate");
        Date effectDate = row.getDate("effectdate");
        //请按要求填写第 %s 行，到单日期应早于融资生效日期。
        if (null!=arrivalDate && null!=effectDate &&effectDate.compareTo(arrivalDate)<0){
            addErrorMessage(extendedDataEntity,ResManager.loadKDString("请按要求填写第%s行，到单日期应早于融资生效日期。", "BuyerInterestBillSaveValidator_0",
                    "tmc-lc-business", new Object[]{rowIndex}));
        }
        //请按要求填写第 %s 行：融资生效日期应早于融资到期日期。
        Date endDate = row.getDate("enddate");
        // Same pattern: an end date strictly before the effective date fails, and an equal one
        // passes.
        if (null!=endDate && null!=effectDate && endDate.compareTo(effectDate)<0){
            addErrorMessage(extendedDataEntity,ResManager.loadKDString("请按要求填写第%s行：融资生效日期应早于融资到期日期。", "BuyerInterestBillSaveValidator_1",
                    "tmc-lc-business", new Object[]{rowIndex}));
        }


        //付息金额
        BigDecimal accountAmt = row.getBigDecimal("accountamt");
        //请按要求填写第 %s 行：付息金额应小于融资金额。
        if (accountAmt.compareTo(BigDecimal.ZERO)<0 || accountAmt.compareTo(row.getBigDecimal("financeamt"))>0){
            addErrorMessage(extendedDataEntity,ResManager.loadKDString("请按要求填写第%s行：付息金额应小于融资金额。", "BuyerInterestBillSaveValidator_2",
                    "tmc-lc-business", new Object[]{rowIndex}));
        }
        //到单未付金额
        BigDecimal toDoAmt = EmptyUtil.isEmpty(arrival) ? null : arrival.getBigDecimal("todoamount");

        //融资金额
        BigDecimal financeAmt = row.getBigDecimal("financeamt");
        // 请按要求填写第 %s 行：到单未付金额应大于融资金额。
        if (null!=toDoAmt && toDoAmt.compareTo(financeAmt)<0){
            addErrorMessage(extendedDataEntity,ResManager.loadKDString("请按要求填写第%s行：到单未付金额应大于融资金额。", "BuyerInterestBillSaveValidator_3",
                    "tmc-lc-business", new Object[]{rowIndex}));
        }

    }

    /**
     * 校验重复的付息单
     */
    private void validateRepeatBuyerInt(ExtendedDataEntity extendedDataEntity,DynamicObject row){
        // 关联的到单只能被一张付息单使用
        DynamicObject arrival = row.getDynamicObject("arrival");
        // A row with no arrival skips the duplicate check.
        if (EmptyUtil.isNoEmpty(arrival)){
            Object buyerIntId = arrival.get("buyerintid");
            // The buyer interest id stored on the arrival is compared with this bill's primary
            // key. Re-saving the bill that already owns the arrival therefore passes, and only a
            // different owner adds the error, which names the arrival by its number.
            if (EmptyUtil.isNoEmpty(buyerIntId) && !buyerIntId.equals(extendedDataEntity.getDataEntity().getPkValue())){
                //%s 已操作买方付息，请检查后重试。
                addErrorMessage(extendedDataEntity,ResManager.loadKDString("%s已操作买方付息，请检查后重试。", "BuyerInterestBillSaveValidator_4",
                        "tmc-lc-business", new Object[]{arrival.getString("number")}));
            }
        }

    }
}
