/*
 * Blocks saving a new forfaiting bill whose selected arrival is already linked to a forfaiting,
 * linked to a receipt, or confirmed as collected. validate first asks whether an lc_forfaiting
 * record with this primary key already exists. Only when none does is the save treated as new; the
 * three flags on the arrivalno reference are then read, and each adds its own error, so one bill
 * can get up to three messages.
 */
package kd.tmc.lc.business.validate.forfaiting;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * desc:保存校验器。新增保存时有以下几点需要校验： 1.选中的到单编号不能关联福费廷 2.选中的到单编号不能关联收款单
 * 3.选中的到单编号不能已做收款确认
 */
public class ForfaitingSaveValidator extends AbstractTmcBizOppValidator {

  @Override
  public List<String> getSelector() {
    List<String> selector = super.getSelector();
    selector.add("arrivalno");
    return selector;
  }

  @Override
  public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
    for (ExtendedDataEntity extendedDataEntity : dataEntities) {
      DynamicObject forfaiting = extendedDataEntity.getDataEntity();
      // Bills that already exist skip every check, so editing a saved forfaiting bill is never
      // stopped by these flags.
      boolean exists = QueryServiceHelper.exists("lc_forfaiting", forfaiting.getPkValue());
      if (!exists) {
        // 新增保存操作。
        DynamicObject arrivalNo = forfaiting.getDynamicObject("arrivalno");
        // When no arrival is chosen, nothing is checked.
        if (!EmptyUtil.isEmpty(arrivalNo)) {
          // 选中的到单已关联福费廷不可以保存
          if (arrivalNo.getBoolean("isforfaiting")) {
            addErrorMessage(
                extendedDataEntity,
                ResManager.loadKDString(
                    "选择的交单已经关联了福费廷，不允许再保存操作。", "ForfaitingSaveValidator_1", "tmc-lc-business", new Object[] {}));
          }
          // 选中的到单关联的收款单不可以保存。
          boolean isReceipt = arrivalNo.getBoolean("isreceipt");
          if (isReceipt) {
            addErrorMessage(
                extendedDataEntity,
                ResManager.loadKDString(
                    "选择的交单已经关联了收款单，不允许再保存操作。", "ForfaitingSaveValidator_2", "tmc-lc-business", new Object[] {}));
          }
          // 选中的到单已做收款确认不可以保存。
          boolean isPayConfig = arrivalNo.getBoolean("ispayconfig");
          if (isPayConfig) {
            addErrorMessage(
                extendedDataEntity,
                ResManager.loadKDString(
                    "选择的交单已经做了收款确认，不允许再保存操作。", "ForfaitingSaveValidator_3", "tmc-lc-business", new Object[] {}));
          }
        }
      }
    }
  }
}
