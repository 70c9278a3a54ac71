/*
 * Notifies the e-commerce invoicing service when an invoice is issued or cancelled. It dispatches
 * to a callback service in the eim app, passing the invoice primary key as a string. Both methods
 * return without calling when the configured base URL is empty. Both catch and log any exception,
 * so a failed callback never propagates to the caller.
 */
package kd.imc.sim.common.helper.eim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.util.ImcConfigUtil;

public class EimInvoiceCallBackHelper {
    private static final Log LOGGER = LogFactory.getLog(EimInvoiceCallBackHelper.class);

    public static void callBackOrder(DynamicObject invoice) {
        //取EIM配置信息，未配置回调地址则不回调
        if (StringUtils.isEmpty(ImcConfigUtil.getValue(CacheKeyEnum.HUMEN_BASE_URL))) {
            return;
        }
        try {
            DispatchServiceHelper.invokeBizService("imc", "eim", "IssueInvoiceCallbackServiceImpl", "callback", new Object[]{String.valueOf(invoice.getPkValue())});
        } catch (Exception e) {
            //回调失败不影响电商交易
            LOGGER.error("电商开票回调失败" + e.getMessage(), e);
        }
    }

    public static void cancelCallBack(DynamicObject invoice) {
        if (StringUtils.isEmpty(ImcConfigUtil.getValue(CacheKeyEnum.HUMEN_BASE_URL))) {
            return;
        }
        try {
            // Uses the same service as callBackOrder, but invokes its cancelCallBack method.
            DispatchServiceHelper.invokeBizService("imc", "eim", "IssueInvoiceCallbackServiceImpl", "cancelCallBack", new Object[]{String.valueOf(invoice.getPkValue())});
        } catch (Exception e) {
            //回调失败不影响电商交易
            LOGGER.error("电商作废回调失败" + e.getMessage(), e);
        }
    }
}
