/*
 * Chooses which relation row, if any, feeds a callback log, then delegates to SendCallBackHelper.
 * That helper keys the log by the relation's sbillid when a row is given and by the invoice key
 * otherwise.
 */
package kd.imc.bdm.common.helper.callback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.CallBackProcessVo;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;

/**
 * 开票回调日志 invsm_callback_log：按业务主键（business_fid）记录，应收来源及按单据回调（3std1）的来源系统取关联的开票申请单，
 * 其他取发票主键
 */
public class CallBackLogHelper {

    /**
     * 创建待回调的日志
     */
    public static void addCallbackLog(CallBackProcessVo vo) {
        DynamicObject invoice = vo.getInvoice();
        String systemSource = vo.getSystemSource();
        DynamicObject relation = null;
        // AR sources take the invoice's own first non-deleted relation. Sources starting with
        // "3std1" go through RelationHelper, which can fall back to the red bill's relations. Any
        // other source, including null, passes no relation.
        if (CallbackHelperUtil.isFromArIssueBill(systemSource)) {
            relation = getFiBillRelation(invoice);
        } else if (systemSource != null && systemSource.startsWith("3std1")) {
            DynamicObject[] relations = RelationHelper.getRelationByInvoice(invoice);
            // Only the first relation is used; when an invoice links to several bills, the log is
            // keyed by one of them.
            relation = relations.length > 0 ? relations[0] : null;
        }
        // A null callbackType marks this as a normal callback rather than a special type.
        SendCallBackHelper.addBillCallBackLog(invoice, vo.getBusinessType(), vo.getCallbackUrl(), null, relation);
    }

    /**
     * 发票关联的开票申请单关系（sim_bill_inv_relation，sbillid 为申请单主键），无关联时为 null
     */
    public static DynamicObject getFiBillRelation(DynamicObject invoice) {
        // loadSingle on tbillid loads only sbillid, sdetailid and tbillid, which is all
        // addBillCallBackLog reads from it.
        return BusinessDataServiceHelper.loadSingle("sim_bill_inv_relation", "sbillid,sdetailid,tbillid",
                new QFilter("tbillid", "=", invoice.getPkValue()).and("isdelete", "!=", "Y").toArray());
    }
}
