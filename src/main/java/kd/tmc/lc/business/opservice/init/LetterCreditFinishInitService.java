/*
 * Turns approved letter credit init bills into live letter credits with their downstream arrival
 * bills. process marks each init bill audited and builds a new lc_lettercredit by copying
 * same-named fields. It then adds defaults and arrival totals, and saves the init bills and then
 * the letter credits. Each new letter credit is matched back to its init bill by credit number in
 * a map. saveArrivalBillList then uses that match to occupy and confirm the credit limit, push one
 * set of arrival bills per arrival entry, and return credit limit for settled amounts. The arrival
 * bills are saved at the end. Guarantee use is then saved and confirmed, and surety contract
 * records are generated for the new letter credits.
 */
package kd.tmc.lc.business.opservice.init;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalStatusEnum;
import kd.tmc.lc.common.enums.DataSourceEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * 表单:信用证单据初始化
 */
public class LetterCreditFinishInitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Every field that process or copyProperties reads from the init bill, including the
        // arrival entry and contract and surety entry fields, must be listed here so it is loaded.
        List<String> selectors = super.getSelector();
        // 申请日期
        selectors.add("applydate");
        // 信用证号
        selectors.add("creditno");
        // 信用证状态
        selectors.add("creditstatus");
        // 业务经办人
        selectors.add("bizcontactor");
        // 业务经办人联系信息
        selectors.add("bizcontactinfo");
        // 申请人地址
        selectors.add("applyaddress");
        // 受益人类型
        selectors.add("benefitertype");
        // 受益人
        selectors.add("benefiter");
        // 其他受益人
        selectors.add("benefiterother");
        // 受益人所在国家
        selectors.add("benefitcountry");
        // 受益人地址
        selectors.add("benefitaddress");
        // 受益人开户地
        selectors.add("bankaddress");
        // 代付行
        selectors.add("reimbursingbank");
        // 保兑行
        selectors.add("confirmingbank");
        // 议付行
        selectors.add("negotiatingbank");
        // 到期日
        selectors.add("validdate");
        // 交单期限
        selectors.add("dealbillterm");
        // 交单起算日
        selectors.add("dealbilltermstart");
        // 有效地
        selectors.add("validaddress");
        selectors.add("dealbilltermend");
        // 最迟装运日
        selectors.add("lastdate");
        // 运往国家
        selectors.add("cargocountry");
        // 信用证额度
        selectors.add("creditlimit");
        // 币别
        selectors.add("creditcurrency");
        // 金额
        selectors.add("creditamt");
        // 运输方式
        selectors.add("transportway");
        // 装运地
        selectors.add("startplace");
        // 目的地
        selectors.add("destination");
        // 卸货港
        selectors.add("unloadplace");
        // 是否分批
        selectors.add("isbatch");
        // 是否可转让
        selectors.add("istransfer");
        // 附言
        selectors.add("remark");
        // 创建人
        selectors.add("creator");
        // 创建时间
        selectors.add("createtime");
        // 修改人
        selectors.add("modifier");
        // 修改时间
        selectors.add("modifytime");
        selectors.add("lowstr");
        selectors.add("amountscalelow");
        selectors.add("upperstr");
        selectors.add("amountscaleupper");
        // 通知银行
        selectors.add("noticebank");
        // 收单行
        selectors.add("basenoticebank");
        // 可撤销标志
        selectors.add("iscancel");
        // 可否转开标志
        selectors.add("ismakeover");
        // 授权议付标志
        selectors.add("isnegotiating");
        selectors.add("promisrate");
        // 币别
        selectors.add("suretycur");
        // 开证保证金
        selectors.add("suretymoney");
        // 保证金总金额
        selectors.add("totalsuretymoney");
        // 占用信用证额度
        selectors.add("creditamount");
        // 金额币别
        selectors.add("currency");
        // 到单记录
        selectors.add("arrivalentry");
        // 到单编号
        selectors.add("arrivalentry.a_arrivalno");
        // 到单日期
        selectors.add("arrivalentry.a_arrivaldate");
        // 到单金额
        selectors.add("arrivalentry.a_arrivalamount");
        // 到单方式
        selectors.add("arrivalentry.a_arrivalway");
        // 拒绝承兑到期日
        selectors.add("arrivalentry.a_endacceptdate");
        // 拒绝付款到期日
        selectors.add("arrivalentry.a_endpaydate");
        // 已结算金额
        selectors.add("arrivalentry.a_doneamount");
        // 背靠合同分录
        selectors.add("entry_gcontract");
        // 背靠合同编号
        selectors.add("entry_gcontract.gcontract");
        // 合同金额
        selectors.add("entry_gcontract.gamount");
        // 有权签发信用证额
        selectors.add("entry_gcontract.gratio");
        // 合同币别
        selectors.add("entry_gcontract.gcontractcurrency");
        // 折合汇率
        selectors.add("entry_gcontract.gexchrate");
        // 说明
        selectors.add("entry_gcontract.gcomment");
        // 来源单据类型
        selectors.add("entry_gcontract.gsrcbilltype");
        // 来源单据ID
        selectors.add("entry_gcontract.gsrcbillid");
        // 担保合同信息分录
        selectors.add("entry_surety");
        // 担保合同编号
        selectors.add("entry_surety.suretybill");
        // 被担保对象所在法人单位
        selectors.add("entry_surety.suretyinvestorgtype");
        // 被担保对象对应法人单位
        selectors.add("entry_surety.suretyfinorg");
        // 保证人-其它
        selectors.add("entry_surety.suretyfinorgother");
        // 担保币别
        selectors.add("entry_surety.suretycurrency");
        // 担保金额
        selectors.add("entry_surety.suretyamount");
        // 担保余额
        selectors.add("entry_surety.suretysurplusamount");
        // 银行账号
        selectors.add("entry_surety.suretyaccount");
        // 签订日期
        selectors.add("entry_surety.suretyintdate");
        // 有效日期
        selectors.add("entry_surety.suretyexpiredate");
        // 期限
        selectors.add("entry_surety.suretyterm");
        // 来源单据
        selectors.add("entry_surety.suretysource");
        return selectors;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Holds the new letter credits in the same order as dataEntities; all later batch steps
        // work on this list.
        List<DynamicObject> letterCreditList = new ArrayList<DynamicObject>(dataEntities.length);
        for (DynamicObject letterCreditInit : dataEntities) {
            // 更改状态为审核
            letterCreditInit.set("billstatus", BillStatusEnum.AUDIT.getValue());
            // Modifier and modify time are overwritten with the current user and time before the
            // audited init bill is saved.
            letterCreditInit.set("modifier", RequestContext.get().getCurrUserId());
            letterCreditInit.set("modifytime", new Date());

            //创建信用证
            DynamicObject letterCredit = TmcDataServiceHelper.newDynamicObject("lc_lettercredit");
            // 将初始化单据的字段值复制到信用证单据上
            copyProperties(letterCreditInit, letterCredit);
            // 手动补充字段
            letterCredit.set("applydate", new Date());
            // 业务经办人为当前用户
            letterCredit.set("bizcontactor", RequestContext.get().getCurrUserId());
            // 状态为审核
            letterCredit.set("billstatus", BillStatusEnum.AUDIT.getValue());
            // 是否初始化标志
            letterCredit.set("isinit", Boolean.TRUE);
            // 买方付息字段默认为否
            letterCredit.set("buyerint", BaseEnableEnum.DISABLE.getValue());
            // 信用证来源默认为手工录入
            letterCredit.set("datasources", DataSourceEnum.HAND.getValue());
            // 交易渠道默认为线下
            letterCredit.set("tradechannel", TradeChannelEnum.OFFLINE.getValue());
            // 设置初始到单汇总
            DynamicObjectCollection arrivalEntryList = letterCreditInit.getDynamicObjectCollection("arrivalentry");
            // The total starts at zero, so an init bill with no arrival entries gets
            // totalarramount 0 and notarramount equal to the full letter credit amount.
            BigDecimal arrivalAmountSum = Constants.ZERO;
            if (EmptyUtil.isNoEmpty(arrivalEntryList)) {
                for (DynamicObject arrivalEntry : arrivalEntryList) {
                    // Entries of 300 and 200 give a total of 500.
                    arrivalAmountSum = arrivalAmountSum.add(arrivalEntry.getBigDecimal("a_arrivalamount"));
                }
            }
            // Set after copyProperties, so this computed total replaces any value copied from the
            // init bill.
            letterCredit.set("totalarramount", arrivalAmountSum);
            // 设置未到单金额：信用证金额 - 初始到单汇总
            BigDecimal actualAmount = LetterCreditHelper.getAmount(letterCredit);
            // If getAmount returns 1000 and the arrival total is 500, notarramount becomes 500. A
            // total above the amount gives a negative value, because nothing here clamps it.
            letterCredit.set("notarramount", actualAmount.subtract(arrivalAmountSum));
            // 设置是否担保
            LetterCreditHelper.setIsSurety(letterCredit);
            // The letter credit is only built in memory here; it is saved in one batch after the
            // loop.
            letterCreditList.add(letterCredit);
        }
        // 保存为审核初始化单据
        SaveServiceHelper.update(dataEntities);
        // 保存信用证
        TmcOperateServiceHelper.execOperate("save", "lc_lettercredit",
            letterCreditList.toArray(new DynamicObject[0]), OperateOption.create());
        // 按信用证号建立信用证映射
        Map<String, DynamicObject> letterCreditMap = new HashMap<>(letterCreditList.size());
        // Keyed by credit number. If two selected init bills share a credit number, the later
        // letter credit replaces the earlier one, and both init bills' arrival entries are then
        // pushed from that single letter credit.
        for (DynamicObject letterCredit : letterCreditList) {
            letterCreditMap.put(letterCredit.getString("creditno"), letterCredit);
        }
        // 保存到单单据
        saveArrivalBillList(dataEntities, letterCreditMap);
        // 保存并确认保函使用
        GuaranteeUseHelper.saveGuaranteeUse(letterCreditList.toArray(new DynamicObject[0]), new String[] {});
        // Confirmation follows the save of the same letter credits. The empty array passed to the
        // save adds no extra argument values.
        GuaranteeUseHelper.confirmGuaranteeUse(letterCreditList.toArray(new DynamicObject[0]));
        // 生成担保合同记录
        DispatchServiceHelper.invokeBizService("tmc", "fbd", "suretyService",
            "generate", new Object[]{letterCreditList.toArray(new DynamicObject[0]), "lc_lettercredit"});
    }

    // 根据关系保存下游 到单 单据链
    private void saveArrivalBillList(DynamicObject[] dataEntities, Map<String, DynamicObject> letterCreditMap) {
        // Collects arrival bills from all init bills so they can be saved in a single operation at
        // the end.
        List<DynamicObject> arrivalBillList = new ArrayList<>();
        for (DynamicObject letterCreditInit : dataEntities) {
            // The lookup goes through credit number, because the new letter credits carry no
            // direct link back to their init bill.
            DynamicObject letterCredit = letterCreditMap.get(letterCreditInit.getString("creditno"));
            if (EmptyUtil.isEmpty(letterCredit)) {
                continue;
            }
            // 占用并确认信用证额度
            DynamicObject creditLimit = letterCredit.getDynamicObject("creditlimit");
            if (EmptyUtil.isNoEmpty(creditLimit)) {
                // The limit is occupied directly, not pre-occupied, and then confirmed at the
                // letter credit's bizdate, before any settled amount is returned below.
                CreditLimitUseBean useBean = LetterCreditHelper.getCreditLimitUseInfo(letterCredit, null, BigDecimal.ZERO);
                useBean.setCreditLimitNo(creditLimit.getString("number"));
                useBean.setPreOccupy(false);
                CreditLimitServiceHelper.autoUseCreditLimit(useBean);
                CreditLimitServiceHelper.confirmCreditLimit(letterCredit, null, false, letterCredit.getDate("bizdate"));
            }
            // Unlike process, this loop has no emptiness check; an init bill without arrival
            // entries simply pushes nothing.
            DynamicObjectCollection arrivalEntryList = letterCreditInit.getDynamicObjectCollection("arrivalentry");
            BigDecimal doneAmountSum = Constants.ZERO;
            // The letter credit amount is compared with the running settled total to decide when
            // the last return happens.
            BigDecimal lettAmount = LetterCreditHelper.getAmount(letterCredit);
            for (DynamicObject arrivalEntry : arrivalEntryList) {
                // 通过关系生成下游
                DynamicObject[] arrivalBills = TmcBotpHelper.push(letterCredit, "lc_arrival");
                if (EmptyUtil.isEmpty(arrivalBills)) {
                    continue;
                }
                for (DynamicObject arrivalBill : arrivalBills) {
                    arrivalBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
                    // 分录信息
                    arrivalBill.set("arrivalno", arrivalEntry.get("a_arrivalno"));
                    arrivalBill.set("arrivaldate", arrivalEntry.get("a_arrivaldate"));
                    BigDecimal arrivalAmt = arrivalEntry.getBigDecimal("a_arrivalamount");
                    arrivalBill.set("arrivalamount", arrivalAmt);
                    arrivalBill.set("arrivalway", arrivalEntry.get("a_arrivalway"));
                    arrivalBill.set("endacceptdate", arrivalEntry.get("a_endacceptdate"));
                    arrivalBill.set("endpaydate", arrivalEntry.get("a_endpaydate"));
                    BigDecimal doneAmt = arrivalEntry.getBigDecimal("a_doneamount");
                    arrivalBill.set("doneamount", doneAmt);
                    arrivalBill.set("todoamount", arrivalAmt.subtract(doneAmt));
                    // 初始化标志
                    arrivalBill.set("isinit", Boolean.TRUE);

                    // The running total covers every arrival bill pushed for this letter credit
                    // across all its entries.
                    doneAmountSum = doneAmountSum.add(doneAmt);
                    // 到单状态
                    if (arrivalAmt.compareTo(doneAmt) == 0) {
                        arrivalBill.set("arrivalstatus", ArrivalStatusEnum.ARRIVAL_PAY.getValue());
                    } else if (arrivalAmt.compareTo(doneAmt) > 0) {
                        arrivalBill.set("arrivalstatus", ArrivalStatusEnum.ARRIVAL_CONFIRM.getValue());
                    }
                    // The relation is saved right after this, while the arrival bill itself is
                    // saved only in the final batch.
                    arrivalBillList.add(arrivalBill);
                    // 保存单据关联关系
                    TmcBotpHelper.saveRelation(letterCredit, arrivalBill);
                    // 回写额度
                    if (!EmptyUtil.isEmpty(creditLimit) && !EmptyUtil.isEmpty(doneAmt)) {
                        // For a letter credit of 1000 with settled amounts 600 and then 400, the
                        // first return has isLast false and the second has isLast true, because
                        // 1000 <= 1000.
                        boolean isLast = lettAmount.compareTo(doneAmountSum) <= 0;
                        // Each settled amount is returned separately and dated at its arrival
                        // bill's arrival date.
                        CreditLimitServiceHelper.returnCreditLimit(arrivalBill, letterCredit, false, doneAmt, null, isLast, arrivalBill.getDate("arrivaldate"));
                    }
                }
            }
        }
        // 保存到单（下游）
        TmcOperateServiceHelper.execOperate("save", "lc_arrival",
            arrivalBillList.toArray(new DynamicObject[0]), OperateOption.create());
    }

    /**
     * 对象属性拷贝
     */
    private void copyProperties(DynamicObject srcObj, DynamicObject targetObj) {
        // Iterates the target's properties, so only fields defined on lc_lettercredit are
        // considered.
        DataEntityPropertyCollection properties = targetObj.getDynamicObjectType().getProperties();
        // Source property names are collected once, so the target can check name by name whether
        // the init bill has a matching field.
        List<String> srcObjProps = srcObj.getDynamicObjectType()
                .getProperties().stream().map(IMetadata::getName).collect(Collectors.toList());
        for (IDataEntityProperty property : properties) {
            // Locale properties are skipped and are never copied by this method.
            if (property instanceof DynamicLocaleProperty) {
                continue;
            }
            String propName = property.getName();
            // id, seq and billno are not copied, so the new letter credit keeps its own identity,
            // entry order and bill number rather than the init bill's.
            if (Arrays.asList("id", "seq", "billno").contains(propName)) {
                continue;
            }
            if (srcObjProps.contains(propName)) {
                // Copies only fields whose names appear on both types; fields set afterwards in
                // process overwrite what is copied here.
                targetObj.set(propName, srcObj.get(propName));
            }
        }
    }
}
