/*
 * Finds the links between invoices, application bills and the red information sheet or red
 * confirmation bill behind a red invoice. getRedBill serves three public methods: it reads
 * sim_red_confirm_bill when isAllEle is true, otherwise sim_red_info for the invoice's org, and
 * returns null on a blank infocode. Relation rows come from sim_bill_inv_relation with isdelete
 * not "Y". The reopen and pending-invoice lookups first collect target ids from relation rows and
 * then load those bills by id through OrgHelper.getIdFilter.
 */
package kd.imc.bdm.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.dto.InvoiceMatchVo;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.bdm.common.util.InvoiceUtils;

/**
 * 开票申请单、发票、红字信息表/确认单之间的关联关系
 */
public class RelationHelper {

    /**
     * Relation table shared by loadRelations and queryRelateWaitInvoice, both excluding rows whose
     * isdelete is "Y".
     */
    private static final String BILL_INV_RELATION = "sim_bill_inv_relation";

    /** 发票关联的申请单关系；红票自身没有时取其红字信息表或确认单的关系 */
    public static DynamicObject[] getRelationByInvoice(DynamicObject invoice) {
        // Relations are keyed by tbillid, so the invoice is looked up as the target side of the
        // link.
        DynamicObject[] relations = loadRelations(invoice.getPkValue());
        // The red bill's relations are tried only when the invoice has none of its own. When no
        // red bill is found, the first, empty result is returned.
        if (relations.length == 0) {
            DynamicObject red = getRedBill(invoice);
            if (red != null) {
                relations = loadRelations(red.getPkValue());
            }
        }
        return relations;
    }

    /** 发票是否来源于红字匹配单：匹配状态为10，或其红字信息表/确认单来源为10 */
    public static InvoiceMatchVo getInvoiceMatchVo(DynamicObject invoice) {
        InvoiceMatchVo matchVo = new InvoiceMatchVo();
        // Checks the invoice's own contraststatus first, so the red bill is queried only when that
        // value is not "10".
        boolean fromMatch = "10".equals(invoice.getString("contraststatus"));
        if (!fromMatch) {
            DynamicObject red = getRedBill(invoice);
            // Red confirmation bills keep their origin in "source" and red info sheets in
            // "infosource", so the same isAllEle test that chose the table also chooses the field.
            // A missing red bill gives false.
            fromMatch = red != null && "10".equals(red.getString(isAllEle(invoice) ? "source" : "infosource"));
        }
        matchVo.setFromRedMatchBill(fromMatch);
        return matchVo;
    }

    /** 购方申请的红字信息表/确认单开具的红票，取原蓝票的来源系统 */
    public static String getSystemSourceFromBuyerDownloadRedInfo(DynamicObject invoice) {
        DynamicObject red = getRedBill(invoice);
        // Returns "" when there is no red bill, when its applicant is blank, or when the applicant
        // equals the SALER code. Only a non-blank, non-seller applicant goes on to the blue
        // invoice lookup.
        if (red == null || StringUtils.isBlank(red.getString("applicant"))
                || RedInfoConstant.ApplicantEnum.SALER.getCode().equals(red.getString("applicant"))) {
            return "";
        }
        // Finds the original blue invoice by the code and number stored on the red bill and reads
        // only systemsource. The result is "" when no such invoice exists.
        DynamicObject blueInvoice = QueryServiceHelper.queryOne("sim_vatinvoice", "systemsource", InvoiceQueryUtil.getInvoiceByCodeAndNo(
                red.getString("originalinvoicecode"), red.getString("originalinvoiceno")).toArray());
        return blueInvoice == null ? "" : blueInvoice.getString("systemsource");
    }

    /** 作废单据关联的重开单据（sim_bill_relation 关系类型1） */
    public static DynamicObject[] queryReopenBills(DynamicObject originalBill) {
        // Gathers tbillid from sim_bill_relation rows whose source is this bill and whose
        // relationtype is "1", then loads those ids from sim_original_bill with four fields.
        List<Object> billIds = QueryServiceHelper.query("sim_bill_relation", "tbillid",
                new QFilter("sbillid", "=", originalBill.getPkValue()).and("relationtype", "=", "1").toArray())
                .stream().map(relation -> relation.get("tbillid")).collect(Collectors.toList());
        return BusinessDataServiceHelper.load("sim_original_bill", "id,billno,billstatus,billsourcetype",
                OrgHelper.getIdFilter(billIds).toArray());
    }

    /** 单据关联的未开具发票 */
    public static DynamicObject[] queryRelateWaitInvoice(DynamicObject originalBill) {
        // Collects only relation targets in sim_vatinvoice that are not deleted. The load then
        // drops invoices whose issuestatus equals the IssueStatusEnum.ok code, leaving the ones
        // not yet issued.
        List<Object> invoiceIds = QueryServiceHelper.query(BILL_INV_RELATION, "tbillid",
                new QFilter("sbillid", "=", originalBill.getPkValue()).and("ttable", "=", "sim_vatinvoice")
                        .and("isdelete", "!=", "Y").toArray())
                .stream().map(relation -> relation.get("tbillid")).collect(Collectors.toList());
        return BusinessDataServiceHelper.load("sim_vatinvoice", "issuebillstatus,orderno,salertaxno,jqbh",
                OrgHelper.getIdFilter(invoiceIds).and("issuestatus", "!=", IssueStatusEnum.ok.getCode()).toArray());
    }

    private static DynamicObject[] loadRelations(Object tBillId) {
        // Only the listed fields are loaded, so callers of getRelationByInvoice can read just
        // these from each relation.
        return BusinessDataServiceHelper.load(BILL_INV_RELATION, "sbillid,sdetailid,tbillid,tdetailid,ttable,amount,tax,num,pushtype",
                new QFilter("tbillid", "=", tBillId).and("isdelete", "!=", "Y").toArray());
    }

    /** 红票对应的红字确认单（数电）或红字信息表 */
    private static DynamicObject getRedBill(DynamicObject invoice) {
        String infoCode = invoice.getString("infocode");
        if (StringUtils.isBlank(infoCode)) {
            return null;
        }
        // The confirmation bill is matched on number alone, while the info sheet lookup also
        // limits to the invoice's org, converted to a long by DynamicObjectUtil.
        if (isAllEle(invoice)) {
            return BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill",
                    new QFilter("number", "=", infoCode).toArray());
        }
        return BusinessDataServiceHelper.loadSingle("sim_red_info", new QFilter("infocode", "=", infoCode)
                .and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"))).toArray());
    }

    /**
     * True for an all-electronic invoice type, or when iselepaper marks electronic paper. Either
     * one sends the lookups to confirmation bills.
     */
    private static boolean isAllEle(DynamicObject invoice) {
        return InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))
                || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"));
    }
}
