/*
 * Static helpers behind the original-bill (source document) screens of the invoicing module. They
 * test a bill's red-invoice state, trace down from selected bills to invoices, red info, red
 * confirm bills and related bills, and trace up from invoices, red info and red confirm bills back
 * to original bills, opening one list page per result set. Tracing down runs nextQuery, then
 * commonNextQuery or invalidNextQuery; commonNextQuery fills shared id sets through
 * matchBillTrackDown, invoiceQuery, redInfoQuery and redConfirmQuery. Tracing up runs trackup,
 * then invoiceTrackUp, redInfoTrackUp or redConfirmTrackUp, then trackupOriginalBill. The
 * remaining methods read config values and limits, clear workbench cache entries and compare tax
 * totals against red confirm bills.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.bdm.common.constant.BillRelateInvoicesConstant;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BillArchiveHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.sim.common.constant.table.MatchBillConstant;
import kd.imc.sim.common.dto.ErrorMsgDTO;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 原始单据模块-公共Hepler
 */
public class BillHelper {


    /**
     * Form id opened as a dialog by issuePushBill, which passes the pks, typeSet and drawer
     * entries in the dialog parameters.
     */
    public static final String SIM_SELECT_DEVICE = "sim_select_device";

    /**
     * 根据蓝票代码、号码、开票日期及信息编号判断是否已经蓝票填开
     */
    public static boolean isFilledBlue(DynamicObject obj) {
        // All fields are read up front, but each branch below uses only some of them. For
        // all-electronic types any infocode is enough. A seller also passes with a blue number and
        // issue time, and the blue code is not needed. A buyer never passes without an infocode.
        // Special paper invoices are judged by applicant. Every other type needs only a blue code
        // and a blue number.
        String blueinvoicecode = obj.getString("blueinvoicecode");
        String blueinvoiceno = obj.getString("blueinvoiceno");
        Object blueIssueTime = obj.get("originalissuetime");
        String infocode = obj.getString("infocode");
        String invoiceType = obj.getString("invoicetype");
        String salerorbuyer = obj.getString("salerorbuyer");
        // 特殊类型02按销方处理
        if ("02".equals(obj.get("specialtype"))) {
            // Only the all-electronic branch reads salerorbuyer, so this override changes nothing
            // for the special-invoice branch, which decides by applicant instead.
            salerorbuyer = "0";
        }
        // This branch always returns, so the applicant lookup below is reached only for types that
        // are not all-electronic.
        if (InvoiceUtils.isAllEInvoice(invoiceType)) {
            if (StringUtils.isNotBlank(infocode)) {
                return true;
            } else if ("0".equals(salerorbuyer)) {
                // 作为销方不填开蓝票则需要生成红字信息
                return StringUtils.isNotBlank(blueinvoiceno) && blueIssueTime != null;
            } else {
                // 作为购方不会自动生成红字信息，无需校验
                return false;
            }
        }

        // A blank applicant matters only in the special-invoice branch, where it makes the result
        // false. Example: a special paper bill with infocode set but a blank applicant gives
        // false.
        String applicant = obj.getString("applicant");

        // 专票且非数电纸票
        if (InvoiceUtils.isSpecialInvoice(invoiceType) && !AllEleAuthHelper.isElePaper(obj.getString("iselepaper"))) {
            // 作为销方则需判断是否已生成红字信息或填开蓝票
            if (RedInfoConstant.ApplicantEnum.SALER.getCode().equals(applicant)) {
                // && binds tighter than ||, so this reads as infocode OR (code AND number AND
                // issue time). Example: blank infocode, code and number set but no issue time
                // gives false. Adding an issue time makes it true.
                return StringUtils.isNotBlank(infocode)
                        || StringUtils.isNotBlank(blueinvoicecode) && StringUtils.isNotBlank(blueinvoiceno)
                        && blueIssueTime != null;
            } else if (StringUtils.isNotBlank(applicant)) { //applicant非空且非销方则为购方
                return StringUtils.isNotBlank(infocode);
            }
            return false;
        } else {
            // Covers normal invoices and digital paper special invoices. Issue time and infocode
            // are ignored here, so a bill with code and number but no issue time still counts as
            // filled.
            return StringUtils.isNotBlank(blueinvoicecode) && StringUtils.isNotBlank(blueinvoiceno);
        }
    }

    @SdkDeprecated
    public static boolean isRedInfo(DynamicObject obj) {
        // A zero total is not below zero, so zero-amount bills give false. Digital paper special
        // invoices are excluded; isAllERedConfirm covers them.
        BigDecimal totalamount = obj.getBigDecimal("totalamount");
        String invoiceType = obj.getString("invoicetype");
        return totalamount.compareTo(new BigDecimal(0)) < 0 && InvoiceUtils.isSpecialInvoice(invoiceType) &&
                !AllEleAuthHelper.isElePaper(obj.get("iselepaper"));
    }

    public static boolean isAllERedConfirm(DynamicObject obj) {
        // Negative total plus either an all-electronic type or the digital paper flag. Example:
        // total -100 on a digital paper special invoice gives false from isRedInfo and true here.
        BigDecimal totalamount = obj.getBigDecimal("totalamount");
        String invoiceType = obj.getString("invoicetype");
        return totalamount.compareTo(new BigDecimal(0)) < 0 && (InvoiceUtils.isAllEInvoice(invoiceType) ||
                AllEleAuthHelper.isElePaper(obj.get("iselepaper")));
    }

    public static void nextQuery(AbstractFormPlugin that, Object[] primaryKeyValues) {
        // Null and empty input give the same "no related data" tip and no query.
        if (null == primaryKeyValues || primaryKeyValues.length == 0) {
            that.getView().showTipNotification(ResManager.loadKDString("没有关联数据", "BillHelper_0", "imc-sim-common"));
            return;
        }

        IFormView view = that.getView();
        String entityId = view.getEntityId();
        // On a list view the entity comes from getEntityTypeId. On a bill form getEntityId is used
        // as is.
        if (view instanceof ListView) {
            entityId = ((ListView) view).getEntityTypeId();
        }
        ORM orm = ORM.create();
        // try-with-resources closes the DataSet even when one of the nested navigation calls
        // throws. Rows are sorted by id.
        try (DataSet ds = orm.queryDataSet("BillHelper.sim_original_bill", entityId,
                String.join(",", "id", "billsourcetype", "invoicecode", "invoiceno", "matchstatus"),
                new QFilter("id", "in", primaryKeyValues).toArray(), "id")) {
            boolean hasInvalidBill = false;
            boolean hasCommonBill = false;
            // Starting clause for the invalid-bill filter. Each invalid bill ORs its own
            // code/number pair onto it in place at 162, and invalidNextQuery compares against this
            // same clause to tell whether anything was added.
            QFilter qFilter = new QFilter("invoicecode", "=", "-1").and("invoiceno", "=", "-1");
            List<Object> matchBillIds = new ArrayList<>(primaryKeyValues.length);
            List<Object> commonBillIds = new ArrayList<>(primaryKeyValues.length);
            while (ds.hasNext()) {
                Row obj = ds.next();
                // Bills with billsourcetype "C" are found by invoice code and number. All others
                // are found by id, split by match status.
                if ("C".equals(obj.getString("billsourcetype"))) {
                    hasInvalidBill = true;
                    QFilter q = new QFilter("invoicecode", "=", obj.get("invoicecode"))
                            .and("invoiceno", "=", obj.get("invoiceno"));
                    qFilter.or(q);
                } else {
                    hasCommonBill = true;
                    String matchStatus = obj.getString("matchstatus");
                    // A non-blank status other than UN_PROCESS marks a bill already matched, which
                    // is traced through the match-bill chain. Blank or unprocessed bills are
                    // traced through the direct relations.
                    if (StringUtils.isNotBlank(matchStatus) &&
                            !MatchBillConstant.MatchStatusEnum.UN_PROCESS.getCode().equals(matchStatus)) {
                        matchBillIds.add(obj.getLong("id"));
                    } else {
                        commonBillIds.add(obj.getLong("id"));
                    }
                }
            }

            // Both flags are overwritten with whether a page was actually opened, so the closing
            // tip shows only when neither path opened anything. Example: an invalid bill whose
            // code/number matches no invoice ends with the flag false.
            if (hasCommonBill) {
                hasCommonBill = commonNextQuery(that, matchBillIds, commonBillIds);
            }
            if (hasInvalidBill) {
                hasInvalidBill = invalidNextQuery(that, qFilter);
            }
            if (!hasCommonBill && !hasInvalidBill) {
                that.getView().showTipNotification(ResManager.loadKDString("没有关联数据", "BillHelper_0", "imc-sim-common"));
            }
        }
    }

    /**
     * 异常票下查，直接open发票列表
     *
     * @param that    inst
     * @param qFilter filter
     */
    private static boolean invalidNextQuery(AbstractFormPlugin that, QFilter qFilter) {
        // Equal string forms mean no invalid bill added a clause, so the invoice query is skipped.
        if (qFilter.toString().equals(
                new QFilter("invoicecode", "=", "-1").and("invoiceno", "=", "-1").toString())) {
            return false;
        }
        // Matching invoices open in sim_invoice_valid_list, not the regular invoice list.
        DynamicObjectCollection invoices = QueryServiceHelper.query(
                "sim_vatinvoice", "id", qFilter.toArray());

        if (CollectionUtils.isEmpty(invoices)) {
            return false;
        }

        ViewUtil.openTrackListPage(that, "sim_invoice_valid_list",
                invoices.stream().map(invoice -> invoice.get("id")).collect(Collectors.toList()));
        return true;
    }


    private static boolean commonNextQuery(AbstractFormPlugin that, List<Object> matchBillIds, List<Object> commonBillIds) {
        // The four sets are filled by both the match-bill chain and the direct relations, so an id
        // found by both paths appears once on its page.
        Set<Object> successInvIds = new HashSet<>(commonBillIds.size());
        Set<Object> unSuccessInvIds = new HashSet<>(commonBillIds.size());
        Set<Object> redInfoIds = new HashSet<>(commonBillIds.size());
        Set<Object> redConfirmBillIds = new HashSet<>(commonBillIds.size());
        Set<Object> botpTBillIds = new HashSet<>();
        if (!CollectionUtils.isEmpty(matchBillIds)) {
            // Matched bills go through sim_matchbill_relation, sim_match_bill and
            // sim_match_inv_relation before reaching invoices.
            matchBillTrackDown(matchBillIds, successInvIds, unSuccessInvIds, redInfoIds, redConfirmBillIds);
        }
        if (!CollectionUtils.isEmpty(commonBillIds)) {
            // 按关联关系中的tbillno下查
            DynamicObjectCollection relations = OrgHelper.getListByIds("sim_bill_inv_relation",
                    String.join(",", "tbillid", "ttable", "tbillno"), commonBillIds, "sbillid");
            // Relations with a blank tbillno are dropped here, but their tbillid is also left out
            // of the red-confirm id filter.
            List<DynamicObject> list = relations.stream().filter(relation -> StringUtils.isNotBlank(relation.getString("tbillno")))
                    .collect(Collectors.toList());

            if (!CollectionUtils.isEmpty(list)) {
                List<String> billNos = list.stream().map(o -> o.getString("tbillno"))
                        .distinct().collect(Collectors.toList());
                List<Long> tbillIdFilter = list.stream().map(o -> o.getLong("tbillid"))
                        .distinct().collect(Collectors.toList());
                // The billno filter is used as is for invoices and red info. Then or() extends it
                // in place with the tbillid clause, so red confirm bills are found by billno or by
                // id. Moving the or() earlier would widen the invoice and red-info queries to id
                // matches too.
                QFilter qFilter = OrgHelper.getIdFilter(billNos, "billno");
                invoiceQuery(qFilter, successInvIds, unSuccessInvIds);
                redInfoQuery(qFilter, successInvIds, redInfoIds, unSuccessInvIds);
                qFilter.or(OrgHelper.getIdFilter(tbillIdFilter, "id"));
                redConfirmQuery(qFilter, successInvIds, redConfirmBillIds, unSuccessInvIds);
            }

            //蓝字查下
            QFilter addfilter = OrgHelper.getIdFilter(commonBillIds, "originalbillid").and(notCancelFilter());

            // Every invoice found through an additional-invoice record goes to the success page,
            // whatever its issue status.
            DynamicObjectCollection array = QueryServiceHelper.query("sim_bill_add_invoice", "invoicecode,invoiceno,invoiceamount,totalamount,totaltax,invoicetype,serialno", addfilter.toArray());
            if (CollectionUtils.isNotEmpty(array)) {
                for (DynamicObject addDynamicObject : array) {
                    QFilter qFilterCode = new QFilter("invoicecode", "=", addDynamicObject.getString("invoicecode"));
                    QFilter qFilterNo = new QFilter("invoiceno", "=", addDynamicObject.getString("invoiceno"));
                    QFilter queryQFilter = qFilterCode.and(qFilterNo);
                    // One query per additional-invoice record, matched on code and number. Records
                    // with no matching sim_vatinvoice row are skipped.
                    DynamicObject invoice = QueryServiceHelper.queryOne("sim_vatinvoice", "id", queryQFilter.toArray());
                    if (invoice != null) {
                        successInvIds.add(invoice.get("id"));
                    }
                }
            }
        }
        // 发票待开具页面
        if (!CollectionUtils.isEmpty(unSuccessInvIds)) {
            // Each page opens only when its set is non-empty, so one call can open several pages,
            // such as the pending and the issued invoice lists.
            ViewUtil.openTrackListPage(that, "sim_invoice_wait", unSuccessInvIds);
        }
        //发票成功页面
        if (!CollectionUtils.isEmpty(successInvIds)) {
            ViewUtil.openTrackListPage(that, "sim_vatinvoice", successInvIds);
        }
        // 红字信息页面
        if (!CollectionUtils.isEmpty(redInfoIds)) {
            ViewUtil.openTrackListPage(that, "sim_red_info", redInfoIds);
        }
        // 红字确认单页面
        if (!CollectionUtils.isEmpty(redConfirmBillIds)) {
            ViewUtil.openTrackListPage(that, "sim_red_confirm_bill", redConfirmBillIds);
        }
        // AR
        commonBillIds.addAll(matchBillIds);
        boolean isPushAr = isPushAr(commonBillIds);

        if (isPushAr) {
            // Runs the platform "trackdown" operation on the current view when isPushAr finds a
            // pushed bill. This does not change the return value.
            that.getView().invokeOperation("trackdown");
        }
        // 查原始单据，原始单据中间表
        QFilter billQfilter = OrgHelper.getIdFilter(commonBillIds, "sbillid")
                .and("relationtype", "=", "0");
        DynamicObjectCollection billRelations = QueryServiceHelper.query("sim_bill_relation",
                String.join(",", "tbillid"), billQfilter.toArray());
        Set<Object> billIds = billRelations.stream().map(relation -> relation.get("tbillid"))
                .collect(Collectors.toSet());

        if (!CollectionUtils.isEmpty(billIds)) {
            ViewUtil.openTrackListPage(that, "sim_original_bill", billIds);
        }


        // True when at least one result set is non-empty, which means at least one page was
        // opened. An AR trackdown alone still returns false.
        return !(CollectionUtils.isEmpty(unSuccessInvIds) && CollectionUtils.isEmpty(successInvIds)
                && CollectionUtils.isEmpty(redInfoIds) && CollectionUtils.isEmpty(redConfirmBillIds)
                && CollectionUtils.isEmpty(billIds) && CollectionUtils.isEmpty(botpTBillIds));
    }

    public static void matchBillTrackDown(List<Object> matchBillIds, Set<Object> successInvIds,
                                          Set<Object> unSuccessInvIds, Set<Object> redInfoIds, Set<Object> redConfirmBillIds) {
        // 勾选单据获取匹配单
        DynamicObjectCollection billRelations = QueryServiceHelper.query("sim_matchbill_relation", "tbillid",
                OrgHelper.getIdFilter(matchBillIds, "sbillid").toArray());
        if (CollectionUtils.isEmpty(billRelations)) {
            return;
        }
        // 获取匹配单
        DynamicObjectCollection matchBills = QueryServiceHelper.query("sim_match_bill",
                String.join(",", "invoicetype", "id"),
                OrgHelper.getIdFilter(billRelations.stream().map(relation -> relation.
                        getLong("tbillid")).collect(Collectors.toSet())).toArray());
        if (CollectionUtils.isEmpty(matchBills)) {
            return;
        }
        // 获取发票关联关系
        DynamicObjectCollection invRelations = QueryServiceHelper.query("sim_match_inv_relation",
                String.join(",", "sbillid", "tbillid"),
                OrgHelper.getIdFilter(matchBills.stream().map(matchBill -> matchBill.get("id")).collect(Collectors.toSet()),
                        "sbillid").toArray());
        if (CollectionUtils.isEmpty(invRelations)) {
            return;
        }
        // Groups invoice relations by match bill id so each match bill can be given the targets of
        // its own relations.
        Map<Object, List<DynamicObject>> invRelationMap =
                invRelations.stream().collect(Collectors.groupingBy(relation -> relation.get("sbillid")));
        Set<Object> redConfirmId = new HashSet<>();
        Set<Object> redInfoId = new HashSet<>();
        Set<Object> invoiceId = new HashSet<>();
        for (DynamicObject matchBill : matchBills) {

            List<DynamicObject> relations = invRelationMap.get(matchBill.get("id"));
            if (CollectionUtils.isEmpty(relations)) {
                continue;
            }
            // Targets are sorted by the match bill's invoice type. isAllEInvoice is checked first,
            // so any type it accepts goes to red confirm bills even if isSpecialInvoice would also
            // accept it.
            if (InvoiceUtils.isAllEInvoice(matchBill.getString("invoicetype"))) {
                redConfirmId.addAll(
                        relations.stream().map(relation -> relation.get("tbillid")).collect(Collectors.toSet()));
            } else if (InvoiceUtils.isSpecialInvoice(matchBill.getString("invoicetype"))) {
                redInfoId.addAll(
                        relations.stream().map(relation -> relation.get("tbillid")).collect(Collectors.toSet()));
            } else {
                invoiceId.addAll(
                        relations.stream().map(relation -> relation.get("tbillid")).collect(Collectors.toSet()));
            }
        }


        // Each id group goes through the same classifier that the direct-relation path uses, so
        // results land in the same shared sets.
        if (!CollectionUtils.isEmpty(invoiceId)) {
            invoiceQuery(OrgHelper.getIdFilter(invoiceId), successInvIds, unSuccessInvIds);
        }
        if (!CollectionUtils.isEmpty(redInfoId)) {
            redInfoQuery(OrgHelper.getIdFilter(redInfoId), successInvIds, redInfoIds, unSuccessInvIds);
        }
        if (!CollectionUtils.isEmpty(redConfirmId)) {
            redConfirmQuery(OrgHelper.getIdFilter(redConfirmId), successInvIds, redConfirmBillIds, unSuccessInvIds);
        }
    }

    public static void invoiceQuery(QFilter qFilter, Set<Object> successInvIds, Set<Object> unSuccessInvIds) {
        // Splits by issuestatus: exactly the ok code goes to the success set, and any other value,
        // including blank, goes to the pending set.
        DynamicObjectCollection invoiceList = QueryServiceHelper.query("sim_vatinvoice",
                String.join(",", "id", "issuestatus"), qFilter.toArray());
        for (DynamicObject invoice : invoiceList) {
            if (IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))) {
                successInvIds.add(invoice.get("id"));
            } else {
                unSuccessInvIds.add(invoice.get("id"));
            }
        }
    }

    private static void redInfoQuery(QFilter qFilter, Set<Object> successInvIds, Set<Object> redInfoIds, Set<Object> unSuccessInvIds) {
        // Each red info lands in exactly one place. Status "4" sends the invoices matched by its
        // code and number to success. A blank infocode leaves the red info itself on its page.
        // Otherwise the invoice with that infocode and invoicestatus other than "6" decides, or
        // the red info stays if there is none.
        DynamicObjectCollection redInfos = QueryServiceHelper.query("sim_red_info",
                String.join(",", "id", "status", "infocode", "invoicecode",
                        "invoiceno", "infosource"), qFilter.toArray());
        for (DynamicObject redInfo : redInfos) {
            if ("4".equals(redInfo.getString("status"))) {
                // All invoices sharing the code and number go to success without checking their
                // issue status.
                DynamicObjectCollection invoices = QueryServiceHelper.query("sim_vatinvoice", "id",
                        InvoiceQFilterUtil.getInvoiceByCodeAndNo(redInfo.getString("invoicecode"),
                                redInfo.getString("invoiceno")).toArray());
                for (DynamicObject invoice : invoices) {
                    successInvIds.add(invoice.get("id"));
                }
                continue;
            }
            if (StringUtils.isBlank(redInfo.getString("infocode"))) {
                redInfoIds.add(redInfo.get("id"));
                continue;
            }
            // queryOne keeps a single invoice even if several share the infocode.
            DynamicObject invoice = QueryServiceHelper.queryOne("sim_vatinvoice",
                    String.join(",", "id", "issuestatus"), new QFilter("infocode",
                            "=", redInfo.getString("infocode")).and("invoicestatus", "!=", "6").toArray());
            if (invoice == null) {
                redInfoIds.add(redInfo.get("id"));
            } else if (IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))) {
                successInvIds.add(invoice.get("id"));
            } else {
                unSuccessInvIds.add(invoice.get("id"));
            }
        }
    }

    public static void redConfirmQuery(QFilter qFilter, Set<Object> successInvIds, Set<Object> redConfirmBillIds,
                                       Set<Object> unSuccessInvIds) {
        // Handled like redInfoQuery but keyed on different fields. issuestatus "0" finds invoices
        // by invoice number with an empty code. A blank number keeps the confirm bill on its own
        // page. Otherwise the invoice with the same orderno decides.
        DynamicObjectCollection redConfirmBills = QueryServiceHelper.query("sim_red_confirm_bill",
                String.join(",", "id", "orderno", "issuestatus", "number", "invoiceno"),
                qFilter.toArray());
        for (DynamicObject redConfirmBill : redConfirmBills) {
            if ("0".equals(redConfirmBill.getString("issuestatus"))) {
                DynamicObjectCollection invoices = QueryServiceHelper.query("sim_vatinvoice", "id",
                        InvoiceQFilterUtil.getInvoiceByCodeAndNo("",
                                redConfirmBill.getString("invoiceno")).toArray());
                for (DynamicObject invoice : invoices) {
                    successInvIds.add(invoice.get("id"));
                }
                continue;
            }
            if (StringUtils.isBlank(redConfirmBill.getString("number"))) {
                redConfirmBillIds.add(redConfirmBill.get("id"));
                continue;
            }
            // The invoice is matched on orderno, not on the confirm bill's number, once number is
            // known to be non-blank.
            DynamicObject invoice = QueryServiceHelper.queryOne("sim_vatinvoice",
                    String.join(",", "id", "issuestatus"), new QFilter("orderno",
                            "=", redConfirmBill.getString("orderno")).toArray());
            if (invoice == null) {
                redConfirmBillIds.add(redConfirmBill.get("id"));
            } else if (IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))) {
                successInvIds.add(invoice.get("id"));
            } else {
                unSuccessInvIds.add(invoice.get("id"));
            }
        }
    }


    /**
     * 判断是否有下推ar
     *
     * @param otherBillIds 其他单据的ids
     * @return boolean
     */
    private static boolean isPushAr(List<Object> otherBillIds) {
        // Stops at the first bill with closestatus "1" (compared ignoring case) whose push amount
        // BigDecimalUtil.compareZero reports false for. No bills gives false.
        DynamicObjectCollection bills = QueryServiceHelper.query("sim_original_bill",
                String.join(",", "closestatus", "pushamount"), OrgHelper.getIdFilter(otherBillIds).toArray());

        boolean isPushAr = false;
        for (DynamicObject bill : bills) {
            String closeStatus = bill.getString("closestatus");
            BigDecimal pushAmount = bill.getBigDecimal("pushamount");
            if ("1".equalsIgnoreCase(closeStatus) && !BigDecimalUtil.compareZero(pushAmount)) {
                isPushAr = true;
                break;
            }
        }
        return isPushAr;
    }

    public static void originalBillTrackup(AbstractListPlugin that) {
        // Uses the current list selection and form id, then runs the platform "trackup" operation
        // only when the overload below returns true.
        ListSelectedRowCollection rows = ((IListView) that.getView()).getSelectedRows();
        String billFormId = ((IListView) that.getView()).getBillFormId();
        Object[] pk = rows.getPrimaryKeyValues();
        if (originalBillTrackup(that, billFormId, pk)) {
            that.getView().invokeOperation("trackup");
        }
    }

    public static boolean originalBillTrackup(AbstractFormPlugin that, String billFormId, Object[] pk) {
        // Bills whose relationtype "0" link names a selected id as tbillid open as sources in the
        // same billFormId list.
        QFilter qFilter = new QFilter("tbillid", "in", pk).and("relationtype", "=", "0");
        DynamicObjectCollection relations = QueryServiceHelper.query("sim_bill_relation", "sbillid", qFilter.toArray());
        if (CollectionUtils.isNotEmpty(relations)) {
            ViewUtil.openTrackListPage(that, billFormId, relations.stream().
                    map(relation -> relation.get("sbillid")).collect(Collectors.toList()));
        }
        // Runs before the BOTP check so its result can stop the "no related data" tip when only
        // sale bills were found.
        boolean hasXkBills = trackUpXk(that, pk);
        // Only selected bills with billsource "3" or "8" are traced through the BOTP tracker.
        DynamicObjectCollection bills = QueryServiceHelper.query(billFormId, "id",
                new QFilter("id", "in", pk).and("billsource", "in", new String[]{
                        "3", "8"}).toArray());
        if (bills.size() != 0) {
            List<Long> pkList = new ArrayList<>(bills.size());
            bills.forEach(obj -> pkList.add(obj.getLong("id")));
            Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills("sim_original_bill",
                    pkList.toArray(new Long[0]));
            // The first source entity with an archive entity is split into archived and live ids,
            // opened, and ends the method with false. If no entry has an archive entity, true is
            // returned so the caller's standard trackup shows the sources.
            for (Map.Entry<String, HashSet<Long>> map : sourceBills.entrySet()) {
                String archEntity = BillArchiveHelper.getArchiveEnetity(map.getKey());
                if (!StringUtils.isEmpty(archEntity)) {
                    List<Object> list = new ArrayList<>(map.getValue().size());
                    list.addAll(map.getValue());
                    DynamicObjectCollection collect = QueryServiceHelper.query(archEntity, "id",
                            new QFilter("id", "in", list).toArray());
                    List<Object> viewList = new ArrayList<>(collect.size());
                    collect.forEach(obj -> viewList.add(obj.getLong("id")));
                    if (!viewList.isEmpty()) {
                        ViewUtil.openTrackListPage(that, archEntity, viewList);
                        // Whatever is not found in the archive entity remains in the source entity
                        // and opens under the source entity's own form.
                        list.removeAll(viewList);
                    }
                    if (!list.isEmpty()) {
                        ViewUtil.openTrackListPage(that, map.getKey(), list);
                    }
                    return false;
                }
            }
            return true;
        } else if (CollectionUtils.isEmpty(relations) && !hasXkBills) {
            // The tip is shown only when none of the three lookups found anything. When BOTP bills
            // exist this line is not reached.
            that.getView().showTipNotification(ResManager.loadKDString("没有关联数据", "BillHelper_0", "imc-sim-common"));
        }

        return false;
    }

    private static boolean trackUpXk(AbstractFormPlugin that, Object[] pk) {
        // Skipped entirely when no iv_salebill metadata is registered, so the query below never
        // names a missing entity.
        if (!MetadataDao.checkNumber("iv_salebill")) {
            return false;
        }
        DynamicObjectCollection xkBills = QueryServiceHelper.query("sim_original_bill",
                "orgid.id,billno", new QFilter("id", "in", pk)
                        .and("systemsource", "=", "XKQJ").toArray());
        if (xkBills.size() == 0) {
            return false;
        }

        // Sale bill numbers are unique only within an org, so the lookup is grouped by org and
        // filtered on org and billno together.
        Map<Object, List<DynamicObject>> groupBills =
                xkBills.stream().collect(Collectors.groupingBy(k -> k.get("orgid.id")));
        Set<Map.Entry<Object, List<DynamicObject>>> entries = groupBills.entrySet();
        List<Object> pks = new ArrayList<>(xkBills.size());
        for (Map.Entry<Object, List<DynamicObject>> entry : entries) {
            QFilter qFilter = new QFilter("org", "=", entry.getKey()).and("billno",
                    "in", entry.getValue().stream().map(bill -> bill.getString("billno")).toArray());
            DynamicObjectCollection bills = QueryServiceHelper.query("iv_salebill", "id", qFilter.toArray());
            pks.addAll(bills.stream().map(bill -> bill.get("id")).collect(Collectors.toList()));
        }
        if (CollectionUtils.isEmpty(pks)) {
            return false;
        }
        // A single result opens directly as a read-only form in a new main tab. Several results
        // open a list page.
        if (pks.size() == 1) {
            BillShowParameter listParam = new BillShowParameter();
            listParam.setPkId(pks.get(0));
            listParam.setStatus(OperationStatus.VIEW);
            listParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            listParam.setFormId("iv_salebill");
            that.getView().showForm(listParam);
        } else {
            ViewUtil.openTrackListPage(that, "iv_salebill", pks);
        }

        return true;
    }

    public static void trackup(AbstractListPlugin that, String ttable, Object[] selectRowPks) {
        Set<String> tbillNos = new HashSet<>(selectRowPks.length);
        Set<Object> tbillIds = new HashSet<>(selectRowPks.length);
        Set<Object> sbillIds = new HashSet<>(selectRowPks.length);
        Set<Object> matchInvIds = new HashSet<>(selectRowPks.length);
        // sim_vatinvoice rows pass the current-org permission check before tracing. Any ttable
        // other than the two named is handled as sim_red_confirm_bill.
        if ("sim_vatinvoice".equals(ttable)) {
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                    String.join(",", "billno", "invoiceamount", "invoicetype", "infocode", "orgid", "contraststatus"),
                    new QFilter("id", "in", selectRowPks).toArray());
            CheckCurrentOrgHelper.checkSelectRowsCurrentAuthor(that, ImcPermItemEnum.IMC_PRE_QUERY, invoices);
            invoiceTrackUp(invoices, tbillNos, tbillIds, sbillIds, matchInvIds);
        } else if ("sim_red_info".equals(ttable)) {
            DynamicObjectCollection redInfos = QueryServiceHelper.query("sim_red_info",
                    String.join(",", "id", "billno", "org", "infosource"),
                    new QFilter("id", "in", selectRowPks).toArray());
            redInfoTrackUp(redInfos, tbillIds, tbillNos, matchInvIds);
        } else {
            DynamicObjectCollection redConfirmBills = QueryServiceHelper.query("sim_red_confirm_bill",
                    String.join(",", "source", "id"), new QFilter("id", "in", selectRowPks).toArray());
            redConfirmTrackUp(redConfirmBills, matchInvIds, tbillIds);
        }
        //查tbillno
        if (tbillNos.size() != 0 || tbillIds.size() != 0) {
            // Starting clause for the ORs below, so a relation matching either the tbillno set or
            // the tbillid set is returned.
            QFilter qFilter = new QFilter("1", "=", -1);
            if (tbillNos.size() != 0) {
                qFilter.or(OrgHelper.getIdFilter(tbillNos, "tbillno"));
            }
            if (tbillIds.size() != 0) {
                qFilter.or(OrgHelper.getIdFilter(tbillIds, "tbillid"));
            }
            DynamicObjectCollection list = QueryServiceHelper.query("sim_bill_inv_relation",
                    "sbillid", qFilter.toArray());
            sbillIds.addAll(list.stream().map(relation -> relation.get("sbillid")).collect(Collectors.toList()));
        }
        // Stops with a tip when neither the relation path nor the match path has anything to
        // trace.
        if (sbillIds.size() == 0 && matchInvIds.size() == 0) {
            that.getView().showTipNotification(ResManager.loadKDString("没有关联数据", "BillHelper_0", "imc-sim-common"));
            return;
        }
        //根据匹配关系上查原始单据
        if (matchInvIds.size() != 0) {
            // Reverses the match chain: targets in sim_match_inv_relation lead to match bills,
            // whose sim_matchbill_relation rows lead back to original bills.
            DynamicObject[] relations = BusinessDataServiceHelper.load("sim_match_inv_relation", "sbillid",
                    OrgHelper.getIdFilter(matchInvIds, "tbillid").toArray());
            if (relations.length != 0) {
                DynamicObject[] billRelations = BusinessDataServiceHelper.load("sim_matchbill_relation", "sbillid", OrgHelper.getIdFilter(
                        Arrays.stream(relations).map(relation -> relation.get("sbillid")).collect(Collectors.toSet()), "tbillid").toArray());

                if (billRelations.length != 0) {
                    sbillIds.addAll(
                            Arrays.stream(billRelations).map(relation -> relation.get("sbillid")).collect(Collectors.toSet()));
                }

            }
        }
        // The results always open against sim_original_bill, whatever ttable was.
        trackupOriginalBill(that, "sim_original_bill", sbillIds);
    }

    public static void trackupOriginalBill(AbstractListPlugin plugin, String tableId, Set<Object> sbillIds) {
        // Null or empty input opens nothing. The casts below rely on the map layout that
        // splitOriginalBillSbillIds builds.
        if (sbillIds != null && !sbillIds.isEmpty()) {
            //根据表名称- 分割主键
            Map<String, Object> splitReuslt = splitOriginalBillSbillIds(tableId, sbillIds);
            Set<Object> newSbillIds = (Set<Object>) splitReuslt.get(tableId);

            if (newSbillIds != null && !newSbillIds.isEmpty()) {
                ViewUtil.openTrackListPage(plugin, tableId, newSbillIds);
            }
            Set<Object> hisSbillIds = (Set<Object>) splitReuslt.get("hisBillIds");
            if (hisSbillIds != null && !hisSbillIds.isEmpty()) {
                ViewUtil.openTrackListPage(plugin, (String) splitReuslt.get("hisTable"), hisSbillIds);
            }
        }
    }

    //判断有无历史表，并划分当前表的主键集合和历史表的主键集合
    private static Map<String, Object> splitOriginalBillSbillIds(String tableId, Set<Object> sbillIds) {
        // The ORIGINAL_BILL_BACKUP value is used as the history table's form id. When it is empty
        // every id is treated as current.
        String config = ImcConfigUtil.getValue(CacheKeyEnum.ORIGINAL_BILL_BACKUP);
        Map<String, Object> result = new HashMap<>(4);
        if (StringUtils.isEmpty(config)) {
            //无历史待处理表
            result.put(tableId, sbillIds);
        } else {
            //查询当前表中存在的单据
            DynamicObjectCollection collect = QueryServiceHelper.query("sim_original_bill", "id",
                    new QFilter("id", "in", sbillIds).toArray());
            // Ids still present in sim_original_bill stay current, and all others go to the
            // history table. Example: ids {1,2,3} with 1 and 3 present give current {1,3} and
            // history {2}.
            Set<Object> newSbillIds = new HashSet<>(collect.size());
            for (DynamicObject object : collect) {
                newSbillIds.add(object.getLong("id"));
            }
            if (!newSbillIds.isEmpty()) {
                // Removes from the caller's set in place, so after the call the set passed in
                // holds only the history ids.
                sbillIds.removeAll(newSbillIds);
            }
            result.put(tableId, newSbillIds);
            result.put("hisBillIds", sbillIds);
            result.put("hisTable", config);
        }
        return result;
    }

    private static void redInfoTrackUp(DynamicObjectCollection redInfos, Set<Object> tbillIds,
                                       Set<String> tbillNos, Set<Object> matchInvIds) {
        for (DynamicObject redInfo : redInfos) {
            // Red info with infosource "10" is traced through the match chain. All other red info
            // is traced by its id and, when present, its billno.
            if ("10".equals(redInfo.getString("infosource"))) {
                matchInvIds.add(redInfo.get("id"));
            } else {
                tbillIds.add(redInfo.get("id"));
                String billNo = redInfo.getString("billno");
                if (StringUtils.isNotBlank(billNo)) {
                    tbillNos.add(billNo);
                }
            }
        }
    }

    private static void invoiceTrackUp(DynamicObject[] invoices, Set<String> tbillNos, Set<Object> tbillIds, Set<Object> sbillIds, Set<Object> matchInvIds) {
        List<String> infoCodes = new ArrayList<>(invoices.length);
        List<String> redConfirmBillNos = new ArrayList<>(invoices.length);
        // Every invoice adds its billno. Only zero or negative amounts are checked further for
        // match or red-document links.
        for (DynamicObject invoice : invoices) {
            String billNo = invoice.getString("billno");
            if (StringUtils.isNotBlank(billNo)) {
                tbillNos.add(billNo);
            }

            if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) <= 0) {
                String invoiceType = invoice.getString("invoicetype");
                // Normal invoices with contraststatus "10" are traced through the match chain.
                // Their billno is removed so the relation path skips it, and the removal also
                // drops the number if another invoice in the batch added it.
                if (InvoiceUtils.isNormalInvoice(invoice.getString("invoicetype"))) {
                    if ("10".equals(invoice.getString("contraststatus"))) {
                        matchInvIds.add(invoice.getPkValue());
                        tbillNos.remove(invoice.getString("billno"));
                    }
                } else {
                    String infoCode = invoice.getString("infocode");
                    if (!StringUtils.isBlank(infoCode)) {
                        // Non-normal negative invoices with an infocode point at a red document:
                        // all-electronic types at a red confirm bill by number, and the rest at
                        // red info by infocode.
                        if (InvoiceUtils.isAllEInvoice(invoiceType)) {
                            redConfirmBillNos.add(infoCode);
                        } else {
                            infoCodes.add(infoCode);
                        }
                    }
                }
            }
        }
        if (infoCodes.size() != 0) {
            DynamicObjectCollection redInfos = QueryServiceHelper.query("sim_red_info",
                    String.join(",", "id", "billno", "org", "infosource"),
                    new QFilter("infocode", "in", infoCodes).toArray());
            redInfoTrackUp(redInfos, tbillIds, tbillNos, matchInvIds);
        }
        if (!CollectionUtils.isEmpty(redConfirmBillNos)) {
            DynamicObjectCollection redConfirmBills = QueryServiceHelper.query("sim_red_confirm_bill",
                    String.join(",", "id", "source"), new QFilter("number", "in", redConfirmBillNos).toArray());
            redConfirmTrackUp(redConfirmBills, matchInvIds, tbillIds);
        }

        //查看当前发票是否有加票关系
        QFilter addfilter = new QFilter("invoiceid", "in", Stream.of(invoices).map(inv -> String.valueOf(inv.getPkValue().toString())).toArray()).and(notCancelFilter());
        DynamicObjectCollection array = QueryServiceHelper.query("sim_bill_add_invoice", "originalbillid", addfilter.toArray());
        sbillIds.addAll(array.stream().map(add -> add.get("originalbillid")).collect(Collectors.toList()));
    }

    /**
     * 红字确认单上查
     *
     * @param redConfirmBills 待上查的红字确认单
     * @param matchInvIds     来源为匹配的红字确认单id
     * @param tBillPks        其他红字确认单id
     */
    private static void redConfirmTrackUp(DynamicObjectCollection redConfirmBills, Set<Object> matchInvIds, Set<Object> tBillPks) {
        // Source "10" goes to the match chain, and every other confirm bill is traced by its own
        // id.
        for (DynamicObject redConfirmBill : redConfirmBills) {
            if ("10".equals(redConfirmBill.getString("source"))) {
                matchInvIds.add(redConfirmBill.get("id"));
            } else {
                tBillPks.add(redConfirmBill.get("id"));
            }
        }
    }

    public static void clearWorkbench(ListSelectedRowCollection rows) {
        // An empty selection returns early without reading the user id or the cache.
        if (rows.size() == 0) {
            return;
        }
        clearWorkbench(rows.getPrimaryKeyValues());
    }

    /**
     * 清除操作
     *
     * @param pks pks
     */
    public static void clearWorkbench(Object[] pks) {
        // Each pk has the cache key pk + "workbench". An entry is removed only when it holds the
        // current user's id, so entries held by other users stay.
        String currentUserId = RequestContext.get().getUserId();
        for (Object pk : pks) {
            String cacheUserId = CacheHelper.get(pk + "workbench");

            if (currentUserId.equals(cacheUserId)) {
                // 清除操作
                CacheHelper.remove(pk + "workbench");
            }
        }
    }

    // 推送后是否单据提交后需要审核
    @SdkDeprecated
    public static String getBillStatusByTableName(String tableName, String source) {
        // The config value under sim_not_approval_required for the table is either a
        // single-character status code or a JSON object keyed by source. A blank value, a missing
        // key, an unknown code or any parsing exception all give NO_APPROVAL_REQUIRED.
        String billStatusStr = ImcConfigUtil.getValue("sim_not_approval_required", tableName);
        if (StringUtils.isBlank(billStatusStr)) {
            return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
        }
        try {
            if (billStatusStr.length() == 1) {
                return getBillStatus(billStatusStr);
            } else {
                billStatusStr = JSONObject.parseObject(billStatusStr).getString(source);
                if (StringUtils.isBlank(billStatusStr)) {
                    return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
                }
                return getBillStatus(billStatusStr);
            }
        } catch (Exception e) {
            return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
        }
    }

    private static String getBillStatus(String billStatusStr) {
        // Returns the input only when it equals some BillStatusEnum code. Anything else gives
        // NO_APPROVAL_REQUIRED.
        if (Arrays.stream(BillStatusEnum.values()).anyMatch(e -> e.getCode().equals(billStatusStr))) {
            return billStatusStr;
        }
        return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
    }

    public static String getComprehensiveStatusByBillStatus(String billStatus) {
        // TEMP_SAVE gives "11" and IN_AUDIT gives "12". AUDIT_SUCCESS and NO_APPROVAL_REQUIRED
        // both give "01". Blank or any other status gives an empty string.
        if (StringUtils.isBlank(billStatus)) {
            return "";
        }
        if (BillStatusEnum.TEMP_SAVE.getCode().equals(billStatus)) {
            return "11";
        } else if (BillStatusEnum.IN_AUDIT.getCode().equals(billStatus)) {
            return "12";
        } else if (BillStatusEnum.AUDIT_SUCCESS.getCode().equals(billStatus)) {
            return "01";
        } else if (BillStatusEnum.NO_APPROVAL_REQUIRED.getCode().equals(billStatus)) {
            return "01";
        }
        return "";
    }

    public static String getBatchNumbersuffix(int index) {
        // Left-pads with zeros to four characters without truncating. Example: 7 gives "0007", 123
        // gives "0123", 12345 stays "12345".
        StringBuilder suffix = new StringBuilder(String.valueOf(index));
        int digit = suffix.toString().length();
        // 左补零至4位
        for (int i = digit; i < 4; i++) {
            suffix.insert(0, '0');
        }
        return suffix.toString();
    }

    @Deprecated
    public static ErrorMsgDTO checkInvoiceSpecialGoodCodeRemark(DynamicObject invoiceDynamicObject) {
        // Returns null without inspecting its argument. Callers here treat null as no error, as
        // with the other special-goods-code checks below.
        return null;
    }

    @Deprecated
    public static ErrorMsgDTO checkInvoiceListSpecialGoodCodeRemark(List<DynamicObject> batchSourceInvoiceList) {
        return null;
    }

    @Deprecated
    public static ErrorMsgDTO checkInvoiceSpecialGoodCodeRemark(ListSelectedRowCollection rows) {
        return null;
    }

    /**
     * @desc 特殊商品编码备注校验
     */
    @Deprecated
    public static ErrorMsgDTO checkRedInfoSpecialGoodCodeRemark(ListSelectedRowCollection rows) {
        return null;
    }

    public static ErrorMsgDTO checkBillSpecialGoodCodeRemark(DynamicObject[] dynamicObjects) {
        // Returns null like the deprecated variants, even though it carries no deprecation marker.
        return null;
    }


    @Deprecated
    public static ErrorMsgDTO checkSpecialGoodCodeRemark(AbstractFormPlugin that, JSONObject dataArr, String from) {
        return null;
    }

    /**
     * 拆分专属业务 直接返回为空
     */
    public static ErrorMsgDTO checkSplitSpecialGoodCodeRemark(String ars, String from) {
        // Returns null for every input.
        return null;
    }

    @SdkDeprecated
    public static void checkIssuePushSpecialCodeRemark(AbstractFormPlugin that, DynamicObject[] bills, HashSet<Object> typeSet) {
        // The bills must be non-empty, because the first bill's drawer is used for the whole push.
        issuePushBill(that, Stream.of(bills).map(DataEntityBase::getPkValue).toArray(), typeSet, bills[0].getString("drawer"));
    }

    @Deprecated
    public static void issuePushBill(AbstractFormPlugin that, Object[] pks, HashSet<Object> typeSet) {
        // Passes a null drawer to the four-argument overload.
        issuePushBill(that, pks, typeSet, null);
    }

    /**
     * 推送开票
     * @param that 视图
     * @param pks 主键
     * @param typeSet 单据类型
     * @param drawer 开票人
     */
    public static void issuePushBill(AbstractFormPlugin that, Object[] pks, HashSet<Object> typeSet, String drawer) {
        try {
            // The dialog reads its inputs from the pks, typeSet and drawer entries. Any exception
            // while opening it is shown as a tip instead of being thrown to the caller.
            HashMap<String, Object> params = Maps.newHashMap();
            params.put("pks", pks);
            params.put("typeSet", typeSet);
            params.put("drawer", drawer);
            ViewUtil.openDialog(that, params, SIM_SELECT_DEVICE, "btn_clickopeninvoice");
        } catch (Exception e) {
            that.getView().showTipNotification(e.getMessage());
        }
    }

    @SdkDeprecated
    public static int getBillLimitCount() {
        // The enum's default value is parsed as the fallback when the configured value is missing
        // or not a number.
        return getLimitCount(CacheKeyEnum.SIM_ORIGINAL_BILL_SUBMIT_LIMIT.getConfigType(), CacheKeyEnum.SIM_ORIGINAL_BILL_SUBMIT_LIMIT.getConfigKey(),
                Integer.parseInt(CacheKeyEnum.SIM_ORIGINAL_BILL_SUBMIT_LIMIT.getDefaultValue()));
    }


    /**
     * 获取最大数量限制
     *
     * @return 最大数量
     */
    public static int getBillItemLimitCount() {
        // Falls back to 30000 when sim_originalbill_config has no usable submit_item_limit_count.
        return getLimitCount("sim_originalbill_config", "submit_item_limit_count", 30000);
    }

    public static int getLimitCount(String configType, String configKey, int defaultCount) {
        try {
            // Any failure, such as a missing or non-numeric value, keeps the default. Negative
            // results, whether configured or defaulted, become 0. Example: "200" gives 200, "abc"
            // gives the default, "-5" gives 0.
            defaultCount = Integer.parseInt(ImcConfigUtil.getValue(configType, configKey));
        } catch (Exception ignored) {
        }
        if (defaultCount < 0) {
            defaultCount = 0;
        }
        return defaultCount;
    }

    /**
     * 校验发票是否已开具 关闭时若发票存在未开具的发票则不允许关闭
     *
     * @param relateOriginalBillPks 原始单据
     * @param relateInvoiceBillPks  发票
     * @param redConfirmBillPks     红字确认单
     */
    @SdkDeprecated
    public static void checkRelation(List<Object> relateOriginalBillPks, List<Object> relateInvoiceBillPks, List<Object> redConfirmBillPks) {
        if (!relateInvoiceBillPks.isEmpty()) {
            // Compares the number of issued invoices with the number of related ids. Any unissued
            // or missing invoice makes the counts differ and throws. With no relations both counts
            // are zero and the check passes.
            HashSet<Object> tBillPks = getRelatePks(relateInvoiceBillPks);
            QFilter issuedFilter = new QFilter("issuestatus", "=", IssueStatusEnum.ok.getCode());
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                    "invoiceno", new QFilter("id", "in", tBillPks.toArray()).and(issuedFilter).toArray());
            if (invoices.length != tBillPks.size()) {
                throw new KDBizException(ResManager.loadKDString("所选单据存在未开具的发票，不支持关闭", "BillHelper_10", "imc-sim-common"));
            }
        }

        if (!relateOriginalBillPks.isEmpty()) {
            // Ids related to these bills are loaded as red info. A red info with no issuetime
            // blocks the close.
            HashSet<Object> redInfoPks = getRelatePks(relateOriginalBillPks);
            DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info", "issuetime",
                    new QFilter("id", "in", redInfoPks.toArray()).toArray());
            for (DynamicObject redInfo : redInfos) {
                Object issueTime = redInfo.get("issuetime");
                if (null == issueTime) {
                    throw new KDBizException(ResManager.loadKDString("所选单据存在未开具的发票，不支持关闭", "BillHelper_10", "imc-sim-common"));
                }
            }
        }

        if (!redConfirmBillPks.isEmpty()) {
            // A related red confirm bill with a blank invoice number blocks the close with the
            // same message.
            HashSet<Object> redConfirmPks = getRelatePks(redConfirmBillPks);
            DynamicObject[] redConfirms = BusinessDataServiceHelper.load("sim_red_confirm_bill",
                    "invoiceno", new QFilter("id", "in", redConfirmPks.toArray())
                            .toArray());
            for (DynamicObject redConfirm : redConfirms) {
                String invoiceNo = (String) redConfirm.get("invoiceno");
                if (StringUtils.isBlank(invoiceNo)) {
                    throw new KDBizException(ResManager.loadKDString("所选单据存在未开具的发票，不支持关闭", "BillHelper_10", "imc-sim-common"));
                }
            }
        }
    }

    private static HashSet<Object> getRelatePks(List<Object> relateInvoicePks) {
        // Relations whose isdelete is "Y" are ignored. The set drops duplicate target ids, which
        // matters for the count comparison in checkRelation.
        QFilter deleteFilter = new QFilter("isdelete", "!=", "Y");
        QFilter filter = new QFilter("sbillid", "in", relateInvoicePks.toArray()).and(deleteFilter);
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation", "tbillid", filter.toArray());
        HashSet<Object> tBillPks = new HashSet<>();
        for (DynamicObject relation : relations) {
            tBillPks.add(relation.get("tbillid"));
        }
        return tBillPks;
    }

    public static void clearRedInvoiceData(DynamicObject reIssueBill) {
        // Blanks every field isFilledBlue reads except the type fields, so isFilledBlue afterwards
        // returns false in each of its branches.
        reIssueBill.set("blueinvoicecode", "");
        reIssueBill.set("blueinvoiceno", "");
        reIssueBill.set("originalissuetime", null);
        reIssueBill.set("blueinvoicetype", "");
        reIssueBill.set("redreason", "");
        reIssueBill.set("applicant", "");
        reIssueBill.set("infocode", "");
    }

    public static QFilter notCancelFilter() {
        // Shared by the additional-invoice queries so that cancelled links are never traced.
        return new QFilter("iscancel", "!=", BillRelateInvoicesConstant.IsCancelEnum.YES);
    }

    /**
     * 推送，开票，结转单是否来源于扫码，公共函数
     *
     * @param billSource 来源
     * @return true为二维码开票，false正常单据
     */
    public static boolean isBillFromQrScan(String billSource) {
        // billsource "7" and "5" count as QR-scan sources. Null or any other value gives false.
        return "7".equals(billSource) || "5".equals(billSource);
    }

    /**
     * 校验红字确认单与负数单合计税额差异
     * 超过容差阈值则抛异常 不能开具
     *
     * @param bills dataEntity
     */
    public static StringBuilder getNegativeBillDiffError(DynamicObject[] bills) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each bill with an infocode is compared with the red confirm bill numbered by that
        // infocode. The difference is ||confirm tax| - |bill tax||. A difference above the org's
        // tolerance throws and aborts the whole batch. A smaller non-zero difference adds one
        // warning line. A zero difference adds nothing.
        for (DynamicObject bill : bills) {
            //获取红字确认单信息
            if (StringUtils.isNotEmpty(bill.getString("infocode"))) {
                DynamicObject redConfirm = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill",
                        PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill"),
                        new QFilter("number", "=", bill.getString("infocode")).toArray());
                if (redConfirm == null) {
                    continue;
                }
                BigDecimal negativeBillDiff =
                        SystemParameterHelper.getSimParameterBigDecimal(DynamicObjectUtil.getDynamicObjectLongValue(bill.get("orgid")), "negativebilldiff");
                if (MathUtils.isZero(negativeBillDiff)) {
                    continue;
                }
                BigDecimal configDiff = negativeBillDiff.abs();
                BigDecimal redConfirmDiff = redConfirm.getBigDecimal("totaltax").abs().subtract(bill.getBigDecimal("totaltax").abs()).abs();
                // Example: tolerance 0.06, confirm tax -10.00. A bill tax of -10.05 gives a
                // difference of 0.05 and a warning. A bill tax of -10.10 gives 0.10, which exceeds
                // 0.06 and throws.
                if (configDiff.subtract(redConfirmDiff).compareTo(BigDecimal.ZERO) < 0) {
                    String error = String.format(ResManager.loadKDString("单据：%1$s,合计税额与红字确认单税额差异已超过容差范围，存在税额差异为%2$s,允许容差范围±%3$s,单据税额%4$s,红字确认单税额%5$s", "BillHelper_13", "imc-sim-common"),
                            bill.getString("billno"), redConfirmDiff.stripTrailingZeros().toPlainString(), configDiff, bill.getBigDecimal("totaltax").stripTrailingZeros().toPlainString(), redConfirm.getBigDecimal("totaltax").stripTrailingZeros().toPlainString());
                    throw new KDBizException(error);
                } else if (redConfirmDiff.compareTo(BigDecimal.ZERO) != 0) {
                    String error = String.format(ResManager.loadKDString("单据：%1$s,合计税额与红字确认单存在税额差异为%2$s,允许容差范围±%3$s,单据税额%4$s,红字确认单税额%5$s", "BillHelper_12", "imc-sim-common"),
                            bill.getString("billno"), redConfirmDiff.stripTrailingZeros().toPlainString(), configDiff.stripTrailingZeros().toPlainString(), bill.getBigDecimal("totaltax").stripTrailingZeros().toPlainString(), redConfirm.getBigDecimal("totaltax").stripTrailingZeros().toPlainString());
                    stringBuilder.append(error).append("\n");
                }
            }
        }
        return stringBuilder;
    }

    public static StringBuilder getMatchNegativeBillDiffError(DynamicObjectCollection matchBills) {
        StringBuilder stringBuilder = new StringBuilder();
        Set<Long> matchBillIds = new HashSet<>(1);
        for (DynamicObject matchBill : matchBills) {
            // Match bills can repeat in the collection, so each id is checked only once.
            if (matchBillIds.contains(matchBill.getLong("id"))) {
                continue;
            }
            matchBillIds.add(matchBill.getLong("id"));
            // One relation query and one bill load per match bill. Only the first loaded original
            // bill's infocode is used to find the red confirm bill.
            DynamicObjectCollection relationList = QueryServiceHelper.query("sim_matchbill_relation", "sbillid", OrgHelper.getIdFilter(Lists.newArrayList(matchBill.getLong("id")), "tbillid").toArray());
            List<Long> billPks = relationList.stream().map(relation -> relation.getLong("sbillid")).distinct().collect(Collectors.toList());
            QFilter qFilter = new QFilter("id", "in", billPks);
            DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_original_bill"), qFilter.toArray());
            if (null == bills || bills.length == 0) {
                continue;
            }
            String infoCode = bills[0].getString("infocode");
            if (StringUtils.isNotEmpty(infoCode)) {
                DynamicObject redConfirm = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill",
                        PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill"),
                        new QFilter("number", "=", infoCode).toArray());
                if (redConfirm == null) {
                    continue;
                }
                // Tolerance comes from the match bill's org. The match bill's applytax is compared
                // in place of the original bill's total tax.
                BigDecimal negativeBillDiff =
                        SystemParameterHelper.getSimParameterBigDecimal(DynamicObjectUtil.getDynamicObjectLongValue(matchBill.get("org")), "negativebilldiff");
                if (MathUtils.isZero(negativeBillDiff)) {
                    continue;
                }
                BigDecimal configDiff = negativeBillDiff.abs();
                BigDecimal redConfirmDiff = redConfirm.getBigDecimal("totaltax").abs().subtract(matchBill.getBigDecimal("applytax").abs()).abs();
                // Same thresholds as getNegativeBillDiffError. Exceeding the tolerance throws for
                // the batch, and a smaller non-zero difference adds a warning line.
                if (configDiff.subtract(redConfirmDiff).compareTo(BigDecimal.ZERO) < 0) {
                    String error = String.format(ResManager.loadKDString("单据：%1$s,合计税额与红字确认单税额差异已超过容差范围，存在税额差异为%2$s,允许容差范围±%3$s,单据税额%4$s,红字确认单税额%5$s", "BillHelper_13", "imc-sim-common"),
                            matchBill.getString("billno"), redConfirmDiff.stripTrailingZeros().toPlainString(), configDiff, matchBill.getBigDecimal("applytax").stripTrailingZeros().toPlainString(), redConfirm.getBigDecimal("totaltax").stripTrailingZeros().toPlainString());
                    throw new KDBizException(error);
                } else if (redConfirmDiff.compareTo(BigDecimal.ZERO) != 0) {
                    String error = String.format(ResManager.loadKDString("单据：%1$s,合计税额与红字确认单存在税额差异为%2$s,允许容差范围±%3$s,单据税额%4$s,红字确认单税额%5$s", "BillHelper_12", "imc-sim-common"),
                            matchBill.getString("billno"), redConfirmDiff.stripTrailingZeros().toPlainString(), configDiff.stripTrailingZeros().toPlainString(), matchBill.getBigDecimal("applytax").stripTrailingZeros().toPlainString(), redConfirm.getBigDecimal("totaltax").stripTrailingZeros().toPlainString());
                    stringBuilder.append(error).append("\n");
                }
            }
        }
        // An empty builder means no differences were found, or none could be checked.
        return stringBuilder;
    }
}
