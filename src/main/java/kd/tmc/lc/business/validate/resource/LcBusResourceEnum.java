/*
 * Holds the localized message texts used by letter-of-credit validators and helpers. Each constant
 * wraps a LangBridge built from its default Chinese text and its own name as the resource ID, all
 * under the "tmc-lc-business" resource project. Callers read a message with loadKDString.
 * Constants whose text contains %s or positional markers must use the varargs overload so that
 * String.format fills them in.
 */
package kd.tmc.lc.business.validate.resource;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 信用证业务资源枚举国际化
 *
 */
public enum LcBusResourceEnum {



    /**
     * The %s takes one caller-supplied value, the issuer, so use the varargs loadKDString.
     */
    LetterCreditAutoCloseValidator_1(
            //开证人[%s]启用进口信用证闭卷业务申请，请通过发起申请进行闭卷。
            new LangBridge("开证人[%s]启用进口信用证闭卷业务申请，请通过发起申请进行闭卷。",
            		"LetterCreditAutoCloseValidator_1")
    ),

    /**
     * Takes no arguments; read it with the no-argument loadKDString.
     */
    LetterCreditCloseValidator_0(
            //只有单据状态为已审核且信用证状态为已登记，才可发起闭卷。
            new LangBridge("只有单据状态为已审核且信用证状态为已登记，才可发起闭卷。",
            		"LetterCreditCloseValidator_0")
    ),
    LetterCreditCloseValidator_1(
            //只有开证处理关联的到单全部已付款（即不存在已经承兑/付款，却在途未付清的到单），才可发起闭卷。
            new LangBridge("只有开证处理关联的到单全部已付款（即不存在已经承兑/付款，却在途未付清的到单），才可发起闭卷。",
            		"LetterCreditCloseValidator_1")
    ),
    LetterCreditCloseValidator_2(
            //只有收证处理关联的交单全部已收款（即不存在在途未收清的交单），才可发起闭卷。
            new LangBridge("只有收证处理关联的交单全部已收款（即不存在在途未收清的交单），才可发起闭卷。",
            		"LetterCreditCloseValidator_2")
    ),

    LetterCreditApplyPushLetValidator_0(
            //业务类型为开证的业务申请，才能生成开证处理单。
            new LangBridge("业务类型为开证的业务申请，才能生成开证处理单。",
            		"LetterCreditApplyPushLetValidator_0")
    ),

    LetterCreditApplyPushLetValidator_1(
            //开证申请已生成开证处理，请勿重复操作。
            new LangBridge("开证申请已生成开证处理，请勿重复操作。",
            		"LetterCreditApplyPushLetValidator_1")
    ),

    LetterCreditApplyPushLetValidator_2(
            //单据状态为已审核，才能生成开证处理单。
            new LangBridge("单据状态为已审核，才能生成开证处理单。",
                    "LetterCreditApplyPushLetValidator_2")
    ),
    PresentBillRecValidator_5(
            //初始化生成的交单单据，不允许确认收款。
            new LangBridge("初始化生成的交单单据，不允许确认收款。",
            		"PresentBillRecValidator_5")
    ),

    PresentBillFinancValidator_7(
            //保证金抵扣和到单融资、付款确认操作互斥，不允许进行该操作。
            new LangBridge("保证金抵扣和到单融资、付款确认操作互斥，不允许进行该操作。",
                    "PresentBillFinancValidator_7")
    ),

    /**
     * Takes one argument, the arrival amount limit shown inside the brackets.
     */
    ArrivalBillSaveValidator_0(
            //不能超过到单金额[%s]
            new LangBridge("不能超过到单金额[%s]",
            		"ArrivalBillSaveValidator_0")
    ),


    PayConfigConfirmValidator_3(
            //"到单处理已关联生成付款处理单，不允许进行付款确认。"
    		new LangBridge("到单处理已关联生成付款处理单，不允许进行付款确认。",
    				"PayConfigConfirmValidator_3")
    		
    ),
    /**
     * The %s takes the failure detail that the caller passes in when the write-back to the
     * payment-handling bill fails.
     */
    LetterCreditOpenHelper_0(
            //开证处理反写付款处理单异常：“%s”。
            new LangBridge("开证处理反写付款处理单异常：“%s”。",
                    "LetterCreditOpenHelper_0")
    ),
    LetterCreditOpenValidator_0(
    		
    		//信用证开立只能生成一张开证处理单。
            new LangBridge("信用证开立只能生成一张开证处理单。",
                    "LetterCreditOpenValidator_0")
    ),

    LetterCreditOpenValidator_1(
    		//开证处理单的币种和付款处理单的币种不一致，请检查。
            new LangBridge("开证处理单的币种和付款处理单的币种不一致，请检查。",
                    "LetterCreditOpenValidator_1")
    ),
    /**
     * Uses positional markers, so arguments must come in order: the open-handling amount first,
     * then the payment-handling amount.
     */
    LetterCreditOpenValidator_2(
    		//开证处理单的金额“%1$s”和付款处理单的金额“%2$s”不相等，请检查。
    		new LangBridge("开证处理单的金额“%1$s”和付款处理单的金额“%2$s”不相等，请检查。",
    				"LetterCreditOpenValidator_2")
    		
    ),
    /**
     * Needs one argument, which identifies the existing open-handling bill.
     */
    LetterCreditOpenValidator_3(
    		//付款处理单已存在开立的的开证处理单“%s”。
    		new LangBridge("付款处理单已存在开立的的开证处理单“%s”。",
                    "LetterCreditOpenValidator_3")
    ),
    LetterCreditChangeSaveValidator_9(
    		//实际占用授信金额不能大于溢短装金额浮动上限。
    		new LangBridge("实际占用授信金额不能大于溢短装金额浮动上限。",
                    "LetterCreditChangeSaveValidator_9")
    ),
    LetterCreditSubmitValidator_0(
    		//占用授信有值时，实际占用授信金额应大于0。
    		new LangBridge("占用授信有值时，实际占用授信金额应大于0。",
                    "LetterCreditSubmitValidator_0")
    ),
    PresentBillRecValidator_0(
            //参数选择为“交单关联收款单”，不能基于交单直接做收款确认。
            new LangBridge("参数选择为“交单关联收款单”，不能基于交单直接做收款确认。",
            		"PresentBillRecValidator_0")
    ),
    PresentBillRecValidator_1(
            //已审核/已确认的交单，才能做收款确认。
            new LangBridge("已审核/已确认的交单，才能做收款确认。",
            		"PresentBillRecValidator_1")
    ),
    PresentBillRecValidator_2(
            //对方非拒付的交单，才能做收款确认。
            new LangBridge("对方非拒付的交单，才能做收款确认。",
            		"PresentBillRecValidator_2")
    ),
    PresentBillRecValidator_3(
            //未锁定金额大于0的交单，才能做收款确认。
            new LangBridge("未锁定金额大于0的交单，才能做收款确认。",
            		"PresentBillRecValidator_3")
    ),
    PresentBillRecValidator_4(
            //已经关联了福费廷的交单，不允许再做收款确认。
            new LangBridge("已经关联了福费廷的交单，不允许再做收款确认。",
            		"PresentBillRecValidator_4")
    ),


    /**
     * Needs one argument, the receipt-handling bill that is already linked.
     */
    PresentBillRecValidator_6(
            //交单处理已关联生成收款处理单“%s”，不允许再做收款确认。
            new LangBridge("交单处理已关联生成收款处理单“%s”，不允许再做收款确认。",
            		"PresentBillRecValidator_6")
    );


    /**
     * Set once by the constructor and never reassigned afterwards.
     */
    private LangBridge bridge;

    LcBusResourceEnum(LangBridge bridge) {
        this.bridge = bridge;
    }


    /**
     * Returns the localized text without formatting, so any %s markers stay literal; meant for
     * constants that have no placeholders.
     */
    public String loadKDString() {
        return bridge.loadKDString();
    }


    /**
     * Formats the localized text with String.format. Fewer arguments than markers throws
     * MissingFormatArgumentException, and extra arguments are ignored; e.g.
     * ArrivalBillSaveValidator_0 with "1,000.00" puts that value inside the brackets.
     */
    public String loadKDString(Object... args) {
        return String.format(bridge.loadKDString(), args);
    }


    /**
     * Binds MultiLangEnumBridge to this module's resource project, so each constant supplies only
     * its text and resource ID.
     */
    private static class LangBridge extends MultiLangEnumBridge {
        /**
         * Every message here uses this resource project name; the receipt validators pass the same
         * value when they call ResManager directly.
         */
        private static final String TMC_LC_BUSPLUGIN = "tmc-lc-business";

        public LangBridge(String description, String resourceID) {
            super(description, resourceID, TMC_LC_BUSPLUGIN);
        }
    }
}
