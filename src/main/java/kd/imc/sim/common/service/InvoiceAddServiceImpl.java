/*
 * Turns invoice data received as JSON into sim_vatinvoice records and keeps the progress counters
 * of file-import batches up to date. addInvoice and saveAwsInvoice both convert the JSON with
 * jsonToBaseInvoice, look for a stored record by getFilter, and then either create one through
 * fillInfoAndSave or refresh the status of the stored one through updateLocalInvoiceStatus.
 * addInvoice also checks that detail sums match the header and replaces a stored buyer-type "9"
 * record whose details do not add up. addInvoiceFile, updateRpaFailReason and
 * updateBatchSuccessSize update sim_imp_rim_file rows for an RPA batch and roll their counts into
 * the sim_his_inv_data_import bill through updateHistoryExcuteStatus. The class holds no mutable
 * state; everything lives in the records it loads and saves.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.InvoiceStatus;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillEstateSaleItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.helper.issueinvoice.PriceHelper;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Desc: 发票添加服务接口类
 */
public class InvoiceAddServiceImpl implements InvoiceAddService {

    /**
     * Written to systemsource by fillInfoAndSave for every record it creates; saveAwsInvoice
     * overwrites it with AWS_SYNC after that first save.
     */
    private static final String SYSTEM_SOURCE_INCOME_DOWNLOAD = "INCOME_DOWNLOAD";

    private static final Log LOGGER = LogFactory.getLog(InvoiceAddServiceImpl.class);

    // 通行费
    private static final String TXF = "15";

    // 机动车
    private static final String JDC = "12";


    /**
     * 发票添加
     *
     * @param invoice
     */
    @Override
    public String addInvoice(JSONObject invoice) {
        // Elapsed time is logged only on paths that reach the end of the method; the early error
        // returns and the transaction-failure return skip the timing log.
        long start = System.currentTimeMillis();
        MsgResponse response = new MsgResponse();
        LOGGER.info("InvoiceAddServiceImpladdInvoiceJSON:" + invoice);
        // The raw input code is kept because convertRIMInvoiceType maps both "1" and the toll code
        // "15" to "026", so only this value can tell fillInfoAndSave to use the toll base-type
        // lookup.
        String inputInvoiceType = invoice.getString("invoiceType");
        // Code "12" is handed to VehicleInvoiceAddService and its response is returned directly;
        // none of the checks, duplicate handling, remark update or ISMC push below run for it.
        if (JDC.equals(inputInvoiceType)) {
            MsgResponse msgResponse = VehicleInvoiceAddService.VehicleInvoiceAddService(invoice);
            return JSONObject.toJSONString(msgResponse);
        }
        try {
            // Buyer type "9" selects the branch of jsonToBaseInvoice that reads tax rate and
            // quantity as strings and treats detail amounts as tax-exclusive.
            BaseInvoice baseInvoice = jsonToBaseInvoice(invoice, "9");
            if (baseInvoice == null) {
                return JSONObject.toJSONString(MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("发票转换为空", "InvoiceAddServiceImpl_0", "imc-sim-common")));
            }
            // 查看是否没有发票明细
            if (CollectionUtils.isEmpty(baseInvoice.getInvoiceItemList())) {
                // An invoice with no detail rows is accepted only when its amount is exactly zero,
                // its mapped status is "6" (what matchStatus returns for input "2") and its type
                // is paper; any other item-less invoice is rejected. A missing invoiceAmount
                // throws here and the outer catch turns it into a FAIL response.
                if (!(baseInvoice.getInvoiceamount().compareTo(BigDecimal.ZERO) == 0
                        && "6".equals(baseInvoice.getInvoicestatus())
                        && InvoiceUtils.isPaperInvoice(baseInvoice.getInvoicetype()))) {
                    return JSONObject.toJSONString(MsgResponse.valueOfError(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("发票代码[%1$s],号码[%2$s]发票明细为空", "InvoiceAddServiceImpl_1", "imc-sim-common"), baseInvoice.getInvoicecode(), baseInvoice.getInvoiceno())));
                }
            }
            // checkBaseInvoice sums item taxAmount against the header total, so an item-less
            // invoice that got past the check above must also carry a total of zero.
            String err = checkBaseInvoice(baseInvoice);
            if (StringUtils.isNotBlank(err)) {
                return JSONObject.toJSONString(MsgResponse.valueOfError(ErrorType.FAIL.getCode(), err));
            }
            String invoiceCode = baseInvoice.getInvoicecode();
            String invoiceNo = baseInvoice.getInvoiceno();
            String invoiceStatus = baseInvoice.getInvoicestatus();

            // All properties are loaded so that setSpecialFields and the update branch below can
            // change and save the stored record as it is.
            DynamicObject[] queryInvoiceList = queryInvoice(invoiceCode, invoiceNo, baseInvoice.getInvoicetype());
            // 判断数据库中是否有发票，且发票总的金额是否与发票明细的金额相等
            boolean isDbInvSuccess = checkDbInvoiceSuccess(queryInvoiceList);
            // 原发票为普通类型时，补充特殊业务字段
            setSpecialFields(queryInvoiceList, baseInvoice);
            DynamicObject saveInvoice;
            // A new record is built when nothing is stored or when the stored buyer-type "9"
            // record's items do not add up to its header; an empty query yields isDbInvSuccess
            // true, so the first case needs only the length test.
            if (queryInvoiceList.length == 0 || !isDbInvSuccess) {
                //使用新的事务
                TXHandle requiresNew = TX.requiresNew();
                try {
                    // The new record is saved before the mismatched one is deleted, so
                    // deleteWrongDataAndWriteIssueAmount can hand the new id to the
                    // remaining-amount repair.
                    saveInvoice = fillInfoAndSave(baseInvoice, inputInvoiceType);
                    WideInvoiceSevice.addInvoiceToWide(saveInvoice);
                    // Runs only when a stored record existed but failed the sum check; an empty
                    // query never reaches this call because isDbInvSuccess is true for it.
                    if (!isDbInvSuccess) {
                        deleteWrongDataAndWriteIssueAmount(saveInvoice, queryInvoiceList);
                    }
                    // For a red invoice this marks its blue original as fully reversed when the
                    // absolute totals match.
                    saveBlueInvoiceStatus(saveInvoice);
                } catch (Throwable e) {
                    // Any failure marks the new transaction for rollback and returns FAIL at once,
                    // so the remark update and ISMC push below are skipped; String.valueOf turns a
                    // null message into the text "null".
                    LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + e.getMessage(), e);
                    requiresNew.markRollback();
                    response.setErrorCode(ErrorType.FAIL.getCode());
                    response.setErrorMsg(String.valueOf(e.getMessage()));
                    return JSONObject.toJSONString(response);
                } finally {
                    // Closing the handle ends the transaction; the rollback mark set above decides
                    // whether its writes are kept.
                    if (requiresNew != null) {
                        requiresNew.close();
                    }
                }
            } else {
                // String.valueOf turns a missing stored status into "null", so a stored record
                // with no status always counts as changed and takes the update path.
                if (!String.valueOf(queryInvoiceList[0].getString("invoicestatus")).equals(invoiceStatus)) {
                    saveInvoice = updateLocalInvoiceStatus(baseInvoice);
                } else {
                    // Status unchanged: the record already in hand, including any special fields
                    // setSpecialFields filled in, gets its tax organisation refreshed and is
                    // saved.
                    saveInvoice = queryInvoiceList[0];
                    IssueInvoiceService.updateTaxOrg(saveInvoice);
                    SaveServiceHelper.update(saveInvoice);
                }
            }
            // 红字发票更新备注
            dealSetInvoiceRemarkMethod(saveInvoice, baseInvoice);

            response.setErrorCode(ErrorType.SUCCESS.getCode());
            response.setErrorMsg(ErrorType.SUCCESS.getName());
            // For a new record this is the UUID that fillInfoAndSave put in orderno; for an
            // existing record it is the orderno already stored.
            response.setMsgId(saveInvoice.getString("orderno"));

            // 推送发票到ISMC
            ImcPushInvoiceToIsmcService.componentInvoicePushToISMCRequest(saveInvoice, false);
        } catch (MsgException e1) {
            // MsgException carries its text in getErrorMsg rather than getMessage, so it is caught
            // first.
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + e1.getErrorMsg(), e1);
            response.setErrorCode(ErrorType.FAIL.getCode());
            response.setErrorMsg(String.valueOf(e1.getErrorMsg()));
        } catch (Exception e) {
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + e.getMessage(), e);
            response.setErrorCode(ErrorType.FAIL.getCode());
            response.setErrorMsg(String.valueOf(e.getMessage()));
        }catch(Throwable e){
            // Errors that are not Exceptions are logged and recorded in the response, then
            // rethrown, so the caller gets the throwable instead of a JSON answer.
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + e.getMessage(), e);
            response.setErrorCode(ErrorType.FAIL.getCode());
            response.setErrorMsg(e.getMessage());
            throw e;
        }
        long end = System.currentTimeMillis();
        LOGGER.info("InvoiceAddServiceImplTime:" + (end - start));
        return JSONObject.toJSONString(response);
    }

    /**
     * Fills special-business data into an already stored invoice when the incoming invoice carries
     * a special type and the stored one is ordinary; nothing is saved here, the changes reach the
     * database only where the caller saves queryInvoiceList[0].
     */
    private void setSpecialFields(DynamicObject[] queryInvoiceList, BaseInvoice baseInvoice) {
        // No stored record, or an incoming ordinary type "00", means there is nothing to add.
        if (queryInvoiceList.length == 0 || "00".equals(baseInvoice.getSpecialtype())) {
            return;
        }
        // 只有原发票的特殊类型为普通发票的时候才考虑是否更新之类
        if (!"00".equals(queryInvoiceList[0].getString("specialtype"))) {
            return;
        }
        // For E03 the four building fields are copied only when the incoming building name is not
        // blank; a blank name leaves all four stored values as they are.
        DynamicObject invoice = queryInvoiceList[0];
        // 不动产信息处理, 字段为空不处理
        if ("E03".equals(baseInvoice.getSpecialtype()) && StringUtils.isNotBlank(baseInvoice.getBuildingname())) {
            invoice.set("landtaxno", baseInvoice.getLandtaxno());
            invoice.set("crosscitysign", baseInvoice.getCrosscitysign());
            invoice.set("simpleaddress", baseInvoice.getSimpleaddress());
            invoice.set("buildingname", baseInvoice.getBuildingname());
        }

        // 货物运输处理
        if ("E04".equals(baseInvoice.getSpecialtype())) {
            // The stored freight rows are replaced as a whole, and only when the incoming list has
            // at least one row; a null or empty list keeps the stored rows.
            DynamicObjectCollection freightItems = invoice.getDynamicObjectCollection("freights");
            List<BillFreightItemVo> baseFreightItems = baseInvoice.getFreightItems();
            if (null != baseFreightItems && baseFreightItems.size() > 0) {
                freightItems.clear();
                for (BillFreightItemVo baseFreightItem : baseFreightItems) {
                    DynamicObject newFreightItem = freightItems.addNew();
                    DynamicObjectUtil.bean2DynamicObject(baseFreightItem, newFreightItem);
                }
            }
        }

        // 不动产销售处理
        if ("E06".equals(baseInvoice.getSpecialtype())) {
            // Same replace-all rule as freights, fed from the list jsonToBaseInvoice parsed from
            // estateLeaseInfoList.
            DynamicObjectCollection estateItems = invoice.getDynamicObjectCollection("estatesales");
            List<BillEstateSaleItemVo> estateLeaseItems = baseInvoice.getEstateLeaseItems();
            if (null != estateLeaseItems && estateLeaseItems.size() > 0) {
                estateItems.clear();
                for (BillEstateSaleItemVo estateLeaseItem : estateLeaseItems) {
                    DynamicObject newLeaseItem = estateItems.addNew();
                    DynamicObjectUtil.bean2DynamicObject(estateLeaseItem, newLeaseItem);
                }
            }
        }

        // 旅客信息
        if ("E09".equals(baseInvoice.getSpecialtype())) {
            // Same replace-all rule, fed from the list jsonToBaseInvoice parsed from travelerList.
            DynamicObjectCollection travelerItems = invoice.getDynamicObjectCollection("travelers");
            List<BillTravlerInfoVo> travelerList = baseInvoice.getTravelerList();
            if (null != travelerList && travelerList.size() > 0) {
                travelerItems.clear();
                for (BillTravlerInfoVo travelerInfoVo : travelerList) {
                    DynamicObject newTravelerItem = travelerItems.addNew();
                    DynamicObjectUtil.bean2DynamicObject(travelerInfoVo, newTravelerItem);
                }
            }
        }
    }

    /**
     * Removes a stored invoice whose details did not add up, detaches red confirmation lines that
     * pointed at its items, and asks the sim repair service to recompute remaining amounts for the
     * replacement record.
     */
    private void deleteWrongDataAndWriteIssueAmount(DynamicObject saveInvoice, DynamicObject[] queryInvoiceList) {
        // 删除原来的发票
        DeleteServiceHelper.delete("sim_vatinvoice", new QFilter("id", "=", queryInvoiceList[0].getPkValue()).toArray());
        // Only the replacement record's id goes to the repair; the deleted record is identified by
        // queryInvoiceList[0] alone, so if the query returned several rows only the first is
        // removed.
        List<Long> ids = new ArrayList<>(queryInvoiceList.length);
        ids.add(saveInvoice.getLong("id"));
        // 清空引入到红字确认单的发票明细关联关系
        DynamicObject[] redConfirms = BusinessDataServiceHelper.load("sim_red_confirm_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill", true), new QFilter("originalinvoicecode", "=", saveInvoice.getString("invoicecode"))
                .and("originalinvoiceno", "=", saveInvoice.getString("invoiceno"))
                .and("createtime", ">=", saveInvoice.getDate("issuetime"))
                .and("issuestatus", "=", "0").toArray());
        // The red confirmation bills selected above are those naming this invoice's code and
        // number as original, created at or after its issue time, with issuestatus "0".
        if (redConfirms.length > 0) {
            for (DynamicObject redConfirm : redConfirms) {
                DynamicObjectCollection items = redConfirm.getDynamicObjectCollection("items");
                for (DynamicObject item : items) {
                     // Item links are reset to 0 because the item ids they held belonged to the
                     // record just deleted.
                     item.set("originalinvoiceitemid",0L);
                }
            }
            // Saved only when at least one bill matched, so no empty save is issued.
            ImcSaveServiceHelper.save(redConfirms);
        }

        // 修复发票剩余金额
        DispatchServiceHelper.invokeBizService("imc", "sim", "RedConfirmAndInvoiceRepairServiceImpl", "repairInvoiceRemainAmount", new Object[]{ids});
    }

    /**
     * Returns false only when the first stored record has buyer type "9" and its header
     * totalamount differs from the sum of its item taxamount; an empty list or any other buyer
     * type counts as valid.
     */
    private boolean checkDbInvoiceSuccess(DynamicObject[] queryInvoiceList) {
        if (queryInvoiceList.length == 0) {
            return true;
        }
        DynamicObject invoice = queryInvoiceList[0];
        String buyerType = invoice.getString("buyertype");
        // 只校验进项下载的发票
        if (!"9".equals(buyerType)) {
            return true;
        }
        //找出明细价税合计
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        // Example: items with taxamount 100.00 and 13.00 sum to 113.00; a header of 113.0 still
        // passes because compareTo ignores scale.
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (DynamicObject item : items) {
            BigDecimal itemTaxAmount = item.getBigDecimal("taxamount");
            totalAmount = totalAmount.add(itemTaxAmount);
        }
        //找出发票总价税合计
        BigDecimal headTotalAmount = invoice.getBigDecimal("totalamount");
        return headTotalAmount.compareTo(totalAmount) == 0;
    }

    /**
     * Returns the localized mismatch message when the header total differs from the summed item
     * taxAmount, and null when they agree.
     */
    private String checkBaseInvoice(BaseInvoice baseInvoice) {
        String buyertype = baseInvoice.getBuyertype();
        BigDecimal totalamount = baseInvoice.getTotalamount();
        List<BaseInvoiceItem> invoiceItemList = baseInvoice.getInvoiceItemList();
        BigDecimal itemSum = BigDecimal.ZERO;
        for (BaseInvoiceItem baseInvoiceItem : invoiceItemList) {
            BigDecimal taxAmount = baseInvoiceItem.getTaxAmount();
            itemSum = itemSum.add(taxAmount);
        }
        // For buyer type "9" each item's taxAmount is detailAmount plus taxAmount, so a header of
        // 226.00 passes with two items of 100.00 + 13.00 each.
        if (totalamount.compareTo(itemSum) != 0) {
            return ResManager.loadKDString("进项下载数据明细价税合计不等于总的价税合计", "InvoiceAddServiceImpl_2", "imc-sim-common");
        }
        return null;
    }

    /**
     * Only red invoices get the remark copied; the value is the incoming remark after
     * jsonToBaseInvoice shortened it with cutGBKString.
     */
    private void dealSetInvoiceRemarkMethod(DynamicObject InvUpdate, BaseInvoice baseInvoice){
        String issuetype = baseInvoice.getIssuetype();
        if (IssueType.RED_INVOICE.getTypeCode().equals(issuetype)) {
            InvUpdate.set("remark",baseInvoice.getRemark());
            ImcSaveServiceHelper.update(InvUpdate);
        }
    }

    /**
     * ============== AWS 方法 ================
     */

    @Override
    public boolean saveAwsInvoice(JSONObject invoice) {
        // Returns true when a record was created or its status changed, and false when conversion
        // gives null, the status is unchanged, or any exception occurs, since exceptions are
        // logged and swallowed.
        boolean result = false;
        try {
            // Buyer type "10" reads file links, buyer email and phone, tax-inclusive amounts and
            // deductions, and yields null when sgfp is "18".
            BaseInvoice baseInvoice = jsonToBaseInvoice(invoice, "10");
            if (baseInvoice == null) {
                return false;
            }
            // 发票已存在时只在状态变化时更新状态
            DynamicObject[] queryInvoiceAwsList = queryInvoice(baseInvoice.getInvoicecode(), baseInvoice.getInvoiceno(), baseInvoice.getInvoicetype());
            // No new transaction is opened here and saveBlueInvoiceStatus is not called, unlike
            // the addInvoice path.
            if (queryInvoiceAwsList.length == 0) {
                // fillInfoAndSave stamps buyer type "9" and the income-download source;
                // addInvoiceToWide sees those values because the overwrite below comes after it.
                DynamicObject saveInvoice = fillInfoAndSave(baseInvoice, null);
                WideInvoiceSevice.addInvoiceToWide(saveInvoice);
                // A second update replaces the values stamped by fillInfoAndSave, so the stored
                // record ends up with buyer type "10" and source AWS_SYNC.
                saveInvoice.set("buyertype", "10");
                saveInvoice.set("systemsource", "AWS_SYNC");
                ImcSaveServiceHelper.update(saveInvoice);
                result = true;
            } else {
                // Same null-tolerant comparison as in addInvoice; an unchanged status leaves the
                // record untouched and the result false.
                if (!String.valueOf(queryInvoiceAwsList[0].getString("invoicestatus")).equals(baseInvoice.getInvoicestatus())) {
                    updateLocalInvoiceStatus(baseInvoice);
                    result = true;
                }
            }
        } catch (Exception e) {
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + e.getMessage(), e);
        }
        return result;
    }

    /**
     * jsonToBaseInvoice
     *
     * @Description 将接口报文转换为发票对象
     * @parameter [params, buyertype]
     * @return kd.imc.bdm.common.model.BaseInvoice
     */
    private BaseInvoice jsonToBaseInvoice(JSONObject params, String buyertype) {
        // The raw code is kept because the toll check further down must see "15", which
        // convertRIMInvoiceType turns into the same code as "1".
        String invoiceType = params.getString("invoiceType");
        BaseInvoice invoice = new BaseInvoice();
        invoice.setInvoicecode(params.getString("invoiceCode"));
        invoice.setInvoiceno(params.getString("invoiceNo"));
        invoice.setSalername(params.getString("salerName"));
        BigDecimal invoiceAmount = params.getBigDecimal("invoiceAmount");
        invoice.setInvoiceamount(invoiceAmount);
        // The shortened remark is what setOriBlueInvoiceData later scans for the original invoice
        // code and number and what red invoices get written back.
        invoice.setRemark(GBKUtils.cutGBKString(params.getString("remark"), 230));
        // An unknown code gives a null type; a missing invoiceType throws, because a switch on a
        // null String throws NullPointerException.
        invoice.setInvoicetype(convertRIMInvoiceType(params.getString("invoiceType")));
        invoice.setJqbh(params.getString("machineNo"));
        invoice.setPayee(params.getString("payee"));
        invoice.setSalertaxno(params.getString("salerTaxNo"));
        // Defaults that buyer type "10" may raise later: taxedtype becomes "2" when any item has a
        // positive deduction and hsbz becomes "1" when any item is tax-inclusive.
        invoice.setTaxedtype("0");
        invoice.setBuyeraddr(params.getString("buyerAddressPhone"));
        invoice.setSalerbank(params.getString("salerAccount"));
        invoice.setBuyertaxno(params.getString("buyerTaxNo"));
        invoice.setDrawer(params.getString("drawer"));
        invoice.setReviewer(params.getString("reviewer"));
        invoice.setBuyername(params.getString("buyerName"));
        invoice.setCheckcode(params.getString("checkCode"));
        invoice.setOrgid(params.getString("orgid"));
        invoice.setHsbz("0");
        invoice.setTotalamount(params.getBigDecimal("totalAmount"));
        invoice.setSaleraddr(params.getString("salerAddressPhone"));
        invoice.setBuyerbank(params.getString("buyerAccount"));
        // matchStatus maps the incoming code onto the stored status codes; anything it does not
        // list becomes "3".
        invoice.setInvoicestatus(matchStatus(params.getString("invoiceStatus")));
        invoice.setTotaltax(params.getBigDecimal("totalTaxAmount"));
        invoice.setIssuetime(params.getDate("invoiceDate"));
        invoice.setSkm(params.getString("cipherArea"));

        invoice.setIssuetype(params.getString("type"));
        // Without an explicit type the sign of totalAmount decides: 113.00 gives the blue code and
        // -113.00 the red code.
        if(StringUtils.isBlank(invoice.getIssuetype())){
            BigDecimal totalAmount = invoice.getTotalamount();
            String typeCode = BigDecimalUtil.greaterZero(totalAmount) ? IssueType.BLUE_INVOICE.getTypeCode() : IssueType.RED_INVOICE.getTypeCode();
            invoice.setIssuetype(typeCode);
        }
        invoice.setAlletaxinvoiceno(params.getString("etaxInvoiceNo"));
        // Only buyer type "10" carries file links and buyer contact data; the local file link is
        // preferred and the PDF link is the fallback when it is blank.
        if ("10".equals(buyertype)) {
            // 保存发票影像地址
            String fileurl = params.getString("kdorgpdfurl");
            if (StringUtils.isBlank(fileurl)) {
                fileurl = params.getString("pdfurl");
            }
            invoice.setFileurl(fileurl);
            invoice.setSnapshoturl(params.getString("snapshotUrl"));
            invoice.setBuyeremail(params.getString("buyerEmail"));
            invoice.setBuyerphone(params.getString("buyerMobilePhone"));
        }
        // 特殊业务类型
        String businessType = params.getString("businessType");
        // Business codes become E-prefixed special types; for buyer type "10" this value is
        // replaced by the qsbz/sgfp logic at the end.
        String specialType = convertSpecialType(businessType);
        invoice.setSpecialtype(specialType);

        //不动产、货物运输、不动产销售、旅客运输处理
        if (InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) {
            // Building, freight, estate and traveler data are read only for types
            // InvoiceUtils.isAllEInvoice accepts; for other types these keys are ignored.
            JSONObject buildinfo = params.getJSONObject("buildInfo");
            if (null != buildinfo) {
                invoice.setLandtaxno(buildinfo.getString("landTaxNo"));
                invoice.setCrosscitysign(buildinfo.getString("crossCitySign"));
                invoice.setSimpleaddress(buildinfo.getString("simpleAddress"));
                invoice.setBuildingname(buildinfo.getString("buildingName"));
            }
            JSONArray freightlist = params.getJSONArray("freightList");
            if (null != freightlist) {
                List<BillFreightItemVo> freights = JSONObject.parseArray(freightlist.toJSONString(), BillFreightItemVo.class);
                invoice.setFreightItems(freights);
            }
            JSONArray estatelist = params.getJSONArray("estateLeaseInfoList");
            if (null != estatelist) {
                List<BillEstateSaleItemVo> estateLeaseItems = JSONObject.parseArray(estatelist.toJSONString(), BillEstateSaleItemVo.class);
                invoice.setEstateLeaseItems(estateLeaseItems);
            }
            JSONArray travlerlist = params.getJSONArray("travelerList");
            if (null != travlerlist) {
                List<BillTravlerInfoVo> travlers = JSONObject.parseArray(travlerlist.toJSONString(),BillTravlerInfoVo.class);
                invoice.setTravelerList(travlers);
            }
        }

        // Toll invoices always get special type "06", overriding the business type, except that
        // buyer type "10" recomputes the special type afterwards.
        if (TXF.equals(invoiceType)) {
            invoice.setSpecialtype("06");
        }

        // 发票明细信息
        boolean hsbz = false;
        // These accumulate over all items: hsbz turns true if any item is tax-inclusive, and
        // CHAE/duction keep the last positive deduction seen, not a sum.
        boolean CHAE = false;
        BigDecimal duction = BigDecimal.ZERO;
        // Summary rows whose name contains this text are dropped when the invoice has more than
        // one row.
        String listItemStr = "销货清单";
        if (StringUtils.isNotEmpty(params.getString("items"))) {
            // getString returns the items array as JSON text, which is parsed back into one map
            // per row.
            List<Map> items = JSONArray.parseArray(params.getString("items"), Map.class);

            List<BaseInvoiceItem> itemList = new ArrayList<>(items.size());
            int i = 0;
            int size = items.size();
            // isAllE is passed to PriceHelper.calcPriceOrNum to choose how the derived unit price
            // is computed.
            boolean isAllE = InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) || AllEleAuthHelper.elePaperSetValue(invoice.getSalertaxno(),invoice.getInvoicetype());
            for (Map item : items) {
                String goodsName = String.valueOf(item.get("goodsName"));
                // A missing goodsName becomes the text "null" and is kept; because i is increased
                // only for kept rows, seq numbers stay contiguous after skipped summary rows.
                if (goodsName.contains(listItemStr) && size != 1) {
                    continue;
                }
                BaseInvoiceItem detail = new BaseInvoiceItem();
                if ("10".equals(buyertype)) {
                    // Trailing zeros are stripped so rates share one form, then a 10% rate gets
                    // its two-digit form back: "0.100" strips to 0.1 and is reset to 0.10, while
                    // "0.130" becomes 0.13.
                    detail.setTaxrate(getBigDecimalVal(item.get("taxRate")).stripTrailingZeros());
                    if (new BigDecimal("0.1").compareTo(detail.getTaxrate()) == 0) {
                        detail.setTaxrate(new BigDecimal("0.10"));
                    }

                    BigDecimal univalent = getBigDecimalVal(item.get("unitPrice"));
                    detail.setUnitprice(univalent);
                    BigDecimal quantity = getBigDecimalVal(item.get("num"));
                    detail.setNum(quantity);
                    BigDecimal amount = getBigDecimalVal(item.get("detailAmount"));
                    detail.setAmount(amount);
                    BigDecimal tax = getBigDecimalVal(item.get("taxAmount"));
                    detail.setTax(tax);
                    // Only positive deductions count; the last one found is later stored as the
                    // invoice deduction with taxedtype "2".
                    BigDecimal duc = getBigDecimalVal(item.get("deduction"));
                    if (BigDecimalUtil.greaterZero(duc)) {
                        duction = duc;
                        CHAE = true;
                    }
                    // taxFlag must be present as an Integer; a missing key fails on unboxing and
                    // another type fails on the cast, and both end the conversion with an
                    // exception.
                    int taxFlag = (Integer) item.get("taxFlag");
                    detail.setTaxflag(String.valueOf(item.get("taxFlag")));
                    //是否含税标志
                    if (1 == taxFlag) {
                        // Tax-inclusive row: detailAmount 113 with tax 13 gives taxAmount 113 and
                        // net amount 100, and the incoming unit price becomes the tax-inclusive
                        // unit price.
                        detail.setTaxflag(String.valueOf(item.get("taxFlag")));
                        detail.setTaxAmount(amount);
                        detail.setAmount(amount.subtract(tax));
                        detail.setTaxunitprice(univalent);
                        // With a quantity, the net unit price is recomputed from the net amount,
                        // e.g. 100 and quantity 2 go to calcPriceOrNum; with a null or zero
                        // quantity the incoming unit price is kept.
                        if (!MathUtils.isNullOrZero(quantity)) {
                            BigDecimal unitPrice = PriceHelper.calcPriceOrNum(detail.getAmount(), quantity, isAllE);
                            detail.setUnitprice(unitPrice);
                        }
                        hsbz = true;
                    } else {
                        // Tax-exclusive row: amount 100 with tax 13 gives taxAmount 113, and the
                        // tax-inclusive unit price is derived from 113 and the quantity when the
                        // quantity is non-zero.
                        detail.setTaxAmount(amount.add(tax));
                        if (!MathUtils.isNullOrZero(quantity)) {
                            BigDecimal taxUnitPrice = PriceHelper.calcPriceOrNum(detail.getTaxAmount(), quantity, isAllE);
                            detail.setTaxunitprice(taxUnitPrice);
                        }
                    }
                } else if ("9".equals(buyertype)) {
                    // Buyer type "9" reads taxRate and num as strings; an empty string becomes 0,
                    // and a non-string value fails on the cast.
                    detail.setUnitprice(getBigDecimalVal(item.get("unitPrice")));
                    detail.setTaxrate(new BigDecimal(StringUtils.isNotEmpty((String) item.get("taxRate")) ? (String) item.get("taxRate") : "0").stripTrailingZeros());
                    if (new BigDecimal("0.1").compareTo(detail.getTaxrate()) == 0) {
                        detail.setTaxrate(new BigDecimal("0.10"));
                    }
                    detail.setNum(new BigDecimal(StringUtils.isNotEmpty((String) item.get("num")) ? (String) item.get("num") : "0"));
                    detail.setAmount(getBigDecimalVal(item.get("detailAmount")));
                    detail.setTax(getBigDecimalVal(item.get("taxAmount")));
                    // Amounts are always taken as tax-exclusive here, so taxAmount is amount plus
                    // tax, e.g. 100 + 13 = 113, and the flag is fixed at "0".
                    detail.setTaxAmount(detail.getAmount().add(detail.getTax()));
                    detail.setTaxflag("0");
                }
                detail.setUnit((String) item.get("unit"));
                detail.setGoodscode((String) item.get("goodsCode"));
                detail.setSpecification((String) item.get("specModel"));
                detail.setGoodsname((String) item.get("goodsName"));
                detail.setVehplate((String) item.get("vehPlate"));

                // Dates must use the yyyyMMdd pattern; blank values give null.
                detail.setStartdate(getDate((String) item.get("startDate")));
                detail.setEnddate(getDate((String) item.get("endDate")));
                detail.setSeq(String.valueOf(i++));
                Object discountType = item.get("discountType");
                String rowType;
                // A row without discountType gets row type "0"; any given value is kept as its
                // string form.
                if (null == discountType) {
                    rowType = "0";
                } else {
                    rowType = String.valueOf(discountType);
                }
                detail.setRowtype(rowType);
                itemList.add(detail);
            }
            invoice.setInvoiceItemList(itemList);
        }

        // For buyer type "10" the special type is rebuilt from qsbz and sgfp alone, so the
        // business type and the toll override are both discarded.
        if ("10".equals(buyertype)) {
            specialType = "00";
            if (hsbz) {
                invoice.setHsbz("1");
            }
            if (CHAE) {
                invoice.setTaxedtype("2");
                invoice.setDeduction(duction);
            }

            String qsbz = params.getString("qsbz");
            String sgfp = params.getString("sgfp");
            if (StringUtils.isNotBlank(qsbz) && "4".equals(qsbz)) {
                specialType = "08";
            }
            // sgfp is checked after qsbz, so sgfp "2" wins over qsbz "4" and the result is "02".
            if (StringUtils.isNotBlank(sgfp) && "2".equals(sgfp)) {
                specialType = "02";
            }
            // sgfp "18" drops the whole invoice: the method returns null and saveAwsInvoice
            // reports false.
            if (StringUtils.isNotBlank(sgfp) && "18".equals(sgfp)) {
               return null;
            }

            invoice.setSpecialtype(specialType);
        }
        return invoice;
    }

    /**
     * Maps business codes 01 and 03 to 07 and 18 to their E-prefixed special types; any other
     * value, null included, gives ordinary type "00".
     */
    private String convertSpecialType(String businessType) {
        if ("03".equals(businessType)) {
            return "E03";
        } else if ("04".equals(businessType)) {
            return "E04";
        } else if ("05".equals(businessType)) {
            return "E05";
        } else if ("06".equals(businessType)) {
            return "E06";
        } else if ("07".equals(businessType)) {
            return "E07";
        } else if ("01".equals(businessType)) {
            return "E01";
        } else if ("18".equals(businessType)) {
            return "E18";
        }
        return "00";
    }

    /**
     * Converts a map value to BigDecimal without throwing: null, blank strings and unparsable
     * values become zero, a BigDecimal is returned unchanged, and anything else goes through its
     * string form, so "12.50" gives 12.50 and "abc" gives 0 after a logged error.
     */
    private static BigDecimal getBigDecimalVal(Object val) {
        if (val == null) {
            return BigDecimal.ZERO;
        }
        if (val instanceof BigDecimal) {
            return (BigDecimal) val;
        }
        if (val instanceof String && StringUtils.isBlank(val)) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(String.valueOf(val));
        } catch (Exception e) {
            LOGGER.error("转BigDecimal报错", e);
        }
        return BigDecimal.ZERO;
    }

    /**
     * Blank input gives null; other text is parsed with the yyyyMMdd pattern by DateUtils.
     */
    private static Date getDate(String dateStr) {
        if (StringUtils.isBlank(dateStr)) {
            return null;
        }
        return DateUtils.stringToDate(dateStr, "yyyyMMdd");
    }

    /**
     * Input "0" stays "0", "2" becomes "6", "7" becomes "2", and every other value, null included,
     * becomes "3".
     */
    private static String matchStatus(String invoicestatus) {
        if ("0".equals(invoicestatus)) {
            return invoicestatus;
        } else if ("2".equals(invoicestatus)) {
            return "6";
        } else if ("7".equals(invoicestatus)) {
            return "2";
        } else {
            return "3";
        }
    }

    /**
     * Translates the incoming type code into the stored type code; codes not listed return null.
     */
    private static String convertRIMInvoiceType(String type) {
        String invoiceType = null;
        switch (type) {
            case "1":
                invoiceType = "026";
                break;
            case "2":
                invoiceType = "028";
                break;
            case "3":
                invoiceType = "007";
                break;
            case "4":
                invoiceType = "004";
                break;
            case "5":
                invoiceType = "025";
                break;
            case "12":
                invoiceType = "006";
                break;
            // The toll code shares "026" with code "1"; callers that need to tell them apart use
            // the raw code.
            case TXF:
                invoiceType = "026";
                break;
            case "26":
                invoiceType = InvoiceType.ALL_E_NORMAL.getTypeCode();
                break;
            case "27":
                invoiceType = InvoiceType.ALL_E_SPECIAL.getTypeCode();
                break;
            default:
                break;
        }
        return invoiceType;
    }

    /**
     * May return several records; every caller in this class works only with the first one.
     */
    private DynamicObject[] queryInvoice(String invoicecode, String invoiceno, String invoiceType) {
        DynamicObject[] queryInvoiceList = BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), getFilter(invoicecode, invoiceno, invoiceType).toArray());
        return queryInvoiceList;
    }

    @Override
    public DynamicObject fillInfoAndSave(BaseInvoice baseInvoice, String inputInvoiceType) {
        // Builds a new record from the bean, stamps income-download defaults, derives the red/blue
        // amounts, discount info, original blue data and base invoice type, then saves it once and
        // returns the saved object.
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        DynamicObject invoice = DynamicObjectUtil.bean2DynamicObject(baseInvoice, object);
        // Buyer type and source are fixed here for every caller; saveAwsInvoice changes them
        // afterwards with a second update.
        invoice.set("buyertype", "9");
        invoice.set("systemsource", SYSTEM_SOURCE_INCOME_DOWNLOAD);
        invoice.set("billstatus", BillStatusEnum.NO_APPROVAL_REQUIRED.getCode());
        invoice.set("downloadflag", "0");
        invoice.set("printflag", "0");
        invoice.set("createtime", new Date());
        // orderno gets a fresh UUID on each call; addInvoice returns it as the response message
        // id.
        invoice.set("orderno", UUID.next());
        invoice.set("billdate", new Date());
        invoice.set("issuebillstatus", BillStatusEnum.NO_APPROVAL_REQUIRED.getCode());
        invoice.set("ofdstatus", "0");
        invoice.set("issuestatus", "0");
        invoice.set("pushstatus", "4");
        //默认入账触发是否修改为：不触发
        invoice.set("uploadismcstatus", "2");
        //过滤错误数据
        InvoiceUtils.filterOneInvoiceIllegalItems(invoice);

        //设置蓝票对应的红票数据包含的金额，数量
        IssueInvoiceService.setBlueInvoiceRemainRedAmount(invoice);
        IssueInvoiceService.updateDiscountInfo(invoice);
        // Runs after the bean copy so originals parsed from the remark are set on the record, but
        // only when the bean had no original number of its own.
        setOriBlueInvoiceData(baseInvoice, invoice);

        LOGGER.info("inputInvoiceType:" + inputInvoiceType);
        // Toll invoices look up the base type whose number is "15"; all others go through
        // IssueInvoiceService.updateBaseInvoiceType.
        if (TXF.equals(inputInvoiceType)) {
            LOGGER.info("通行费处理");
            updateBaseInvoiceInvoiceType(inputInvoiceType, invoice);
        } else {
            LOGGER.info("非通行费处理");
            IssueInvoiceService.updateBaseInvoiceType(invoice);
        }

        // The first element of the save result is returned as the stored invoice.
        Object[] run = SaveServiceHelper.save(new DynamicObject[]{invoice});
        return (DynamicObject) run[0];
    }

    /**
     * Sets baseinvoicetype to the id of the bd_invoicetype record whose number equals base, using
     * CacheHelper so the lookup runs only on a cache miss; any exception during lookup, parsing or
     * setting is swallowed, leaving the field as it was, and the tax organisation is updated in
     * either case.
     */
    public void updateBaseInvoiceInvoiceType(String base, DynamicObject rimVatinvoice) {
        try {
            String string = CacheHelper.get("imc_base_invoice_type_id_" + base);
            // A null or empty cache value counts as a miss; the id found is cached as text under
            // the same key.
            if (string == null || StringUtils.isEmpty(string)) {
                QFilter queryFilter = new QFilter("number", "=", base);
                DynamicObject load = BusinessDataServiceHelper.loadSingle("bd_invoicetype", "id", queryFilter.toArray());
                string = String.valueOf(load.getPkValue());
                CacheHelper.put("imc_base_invoice_type_id_" + base, string);
            }

            rimVatinvoice.set("baseinvoicetype", Long.parseLong(string));
            LOGGER.info("updateBaseInvoiceInvoiceTypeNew通行费设置发票类型");
        } catch (Exception e) {
        }
        IssueInvoiceService.updateTaxOrg(rimVatinvoice);
    }

    /**
     * Fills the original code and number of a red invoice from its remark when issuetype is "1"
     * and no original number was supplied.
     */
    private void setOriBlueInvoiceData(BaseInvoice taxInvoice, DynamicObject invoice) {
        //蓝字的时候不需要
        if (!"1".equals(taxInvoice.getIssuetype()) || StringUtils.isNotBlank(taxInvoice.getOriginalinvoiceno())) {
            return;
        }
        String remark = taxInvoice.getRemark();
        // The marker must appear with its colon; otherwise the remark is left unparsed.
        int i = remark.indexOf("对应正数发票代码:");
        if (-1 == i) {
            return;
        }
        // Parsing starts 9 characters after the first occurrence of the marker without colon: its
        // 8 characters plus one following character.
        int j = remark.indexOf("对应正数发票代码");
        i = j + 9;
        // 从备注中依次截取原发票代码、号码
        String originalinvoicecode = getNumStr(remark, i);
        // The number search starts right after the code digits. Example: with "对应正数发票代码:011002
        // 号码:12345678" the code is "011002", and the second scan skips " 号码:" and returns
        // "12345678".
        String originalinvoiceno = getNumStr(remark, i + originalinvoicecode.length());
        invoice.set("originalinvoicecode",originalinvoicecode);
        invoice.set("originalinvoiceno",originalinvoiceno);
    }

    /**
     * Returns the first run of ASCII digits found from startIndex, skipping leading non-digits and
     * looking at no more than 100 characters; "abc123x45" from index 0 gives "123", and text
     * without digits gives an empty string.
     */
    private static String getNumStr(String source, int startIndex) {
        StringBuilder sb = new StringBuilder();
        boolean isStart = false;
        // The loop also stops at the end of the string, so a start index past the end simply
        // returns an empty string.
        for(int j = 0; j < 100 && source.length() > startIndex; ++j) {
            char ch = source.charAt(startIndex++);
            if ('0' <= ch && ch <= '9') {
                isStart = true;
                sb.append(ch);
            } else if (isStart) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * updateLocalInvoiceStatus
     *
     * @Description 发票已存在, 只更新状态
     * @parameter [invoice]
     * @return 更新后的发票
     */
    @Override
    public DynamicObject updateLocalInvoiceStatus(BaseInvoice invoice) {
        // Reloads the stored record with the same code/number rule as the duplicate check and
        // changes only the fields allowed below before saving it.
        QFilter filter = getFilter(invoice.getInvoicecode(), invoice.getInvoiceno(), invoice.getInvoicetype());
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), filter.toArray());
        //对蓝票开票时间更新
        Date dynamicObjectIssueTime = dynamicObject.getDate("issuetime");
        Date invoiceIssueTime = invoice.getIssuetime();
        // A stored issue time is replaced only when DateUtils.isNullOrStartOfDay is true for it
        // and false for the incoming time.
        if (DateUtils.isNullOrStartOfDay(dynamicObjectIssueTime)
                && !DateUtils.isNullOrStartOfDay(invoiceIssueTime)) {
            dynamicObject.set("issuetime", invoiceIssueTime);
        }

        // The rule depends on the stored type: for types InvoiceUtils.isAllEInvoice accepts, only
        // "3", or "2" when config updatePartRed is "1", is written; for other types only "6" is.
        // Other incoming statuses leave the stored status as it is.
        if (InvoiceUtils.isAllEInvoice(dynamicObject.getString("invoicetype"))) {
            if ("3".equals(invoice.getInvoicestatus())) {
                dynamicObject.set("invoicestatus", invoice.getInvoicestatus());
            }
            //部分红冲的状态按配置决定是否更新
            if ("2".equals(invoice.getInvoicestatus())) {
                //增加是否更新部分蓝字发票红冲标记
                String updatePartRed = ImcConfigUtil.getValue("updatePartRed", "updatePartRed");
                if ("1".equals(updatePartRed)) {
                    //蓝票：部分红冲
                    dynamicObject.set("invoicestatus", invoice.getInvoicestatus());
                }
            }

        } else {
            if ("6".equals(invoice.getInvoicestatus())) {
                dynamicObject.set("invoicestatus", invoice.getInvoicestatus());
            }
        }

        // 如果是红字发票有关联蓝字发票信息,更新蓝字发票状态
        if ("0".equals(invoice.getInvoicestatus()) && StringUtils.isNotBlank(invoice.getOriginalinvoiceno())) {
            // The lookup matches records with the same seller tax number whose own original code
            // and number equal the incoming ones.
            QFilter redfilter = new QFilter("salertaxno", "=", invoice.getSalertaxno())
                    .and("originalinvoicecode", "=", invoice.getOriginalinvoicecode())
                    .and("originalinvoiceno", "=", invoice.getOriginalinvoiceno());
            DynamicObject oriInvObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "invoicestatus", redfilter.toArray());
            if (oriInvObj != null) {
                // The matched record is set to "3" and saved on its own, before the incoming
                // record's status is changed below.
                oriInvObj.set("invoicestatus", "3");
                SaveServiceHelper.update(oriInvObj);
            }
            dynamicObject.set("invoicestatus", invoice.getInvoicestatus());
        }
        // 更新税务组织
        IssueInvoiceService.updateTaxOrg(dynamicObject);
        // Saved with the refreshed tax organisation and returned; addInvoice then uses the
        // returned record for its remark update, message id and ISMC push.
        SaveServiceHelper.update(dynamicObject);
        return dynamicObject;
    }

    /**
     * For a red invoice whose status InvoiceStatus.isNormalInvIncludePartRed accepts, loads its
     * blue original and sets it to "3" when the absolute totals match; when no original is found
     * nothing happens.
     */
    @Override
    public void saveBlueInvoiceStatus(DynamicObject invoice) {
        //如果是红字发票有关联蓝字发票信息,更新蓝字发票状态
        if (InvoiceStatus.isNormalInvIncludePartRed(invoice.getString("invoicestatus"))
                && IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
            // The red invoice's own type decides the filter form, so for types
            // InvoiceUtils.isAllEInvoice accepts the original is found by number only.
            QFilter allFilter = getFilter(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno"), invoice.getString("invoicetype"));

            DynamicObject oriInvObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", String.join(",", "invoicestatus", "totalamount"), allFilter.toArray());
            if (oriInvObj == null) {
                return;
            }

            // 红票金额与蓝票金额相等时，蓝票为全部红冲
            BigDecimal redTotalAmount = invoice.getBigDecimal("totalamount");
            BigDecimal blueTotalAmount = oriInvObj.getBigDecimal("totalamount");
            // Example: a red total of -113.00 against a blue total of 113.00 gives status "3"; a
            // red total of -50.00 leaves the status unchanged.
            if (redTotalAmount.abs().compareTo(blueTotalAmount) == 0) {
                //蓝票：全部
                oriInvObj.set("invoicestatus", "3");
            }
            // The blue record is saved even when its status did not change.
            SaveServiceHelper.update(oriInvObj);
        }
    }

    /**
     * getFilter
     *
     * @Description 获取过滤条件
     * @parameter [invoicecode, invoiceno, invoiceType]
     * @return kd.bos.orm.query.QFilter
     */
    private QFilter getFilter(String invoicecode, String invoiceno, String invoiceType) {
        // Builds the duplicate-lookup filter: types InvoiceUtils.isAllEInvoice accepts match on
        // invoice number alone, any supplied code being ignored, and all other types need both
        // code and number.
        QFilter filter;
        if (InvoiceUtils.isAllEInvoice(invoiceType)) {
            // 数电发票只使用发票号码
            filter = new QFilter("invoiceno", "=", invoiceno);
        } else {
            filter = new QFilter("invoicecode", "=", invoicecode)
                    .and("invoiceno", "=", invoiceno);
        }
        return filter;
    }

    /**
     * 上传PDF/XML/OFD文件与文件url接口方法
     */
    public JSONObject addInvoiceFile(JSONObject jsonObject) {
        // Null input returns EMPTY_PARAM; otherwise fills missing file links of the invoice
        // matched by number, counts one success for the RPA batch, and refreshes the batch
        // roll-up.
        JSONObject result = new JSONObject();
        if (null == jsonObject) {
            result.put("errorCode", ErrorType.EMPTY_PARAM.getCode());
            result.put("description", ErrorType.EMPTY_PARAM.getName());
            return result;
        }
        LOGGER.info("InvoiceAddFile.addInvoiceFileJson:" + jsonObject);
        boolean isNeedAfterFileCreate = false;
        try {
            String rpaBatchNo = jsonObject.getString("batchNo");
            String invoiceNo = jsonObject.getString("invoiceNo");

            // The lookup uses the invoice number only, whatever the type, and only the first match
            // is changed.
            QFilter queryFilter = new QFilter("invoiceno", "=", invoiceNo);
            String queryFields = String.join(",", "ofdstatus", "snapshoturl", "fileurl", "xmlfileurl", "pdffileurl");
            DynamicObject[] vatinvoices = BusinessDataServiceHelper.load("sim_vatinvoice", queryFields, queryFilter.toArray());
            // An unknown invoice number is answered with SUCCESS and nothing is written.
            if (vatinvoices.length == 0) {
                result.put("errorCode", ErrorType.SUCCESS.getCode());
                result.put("description", ErrorType.SUCCESS.getName());
                return result;
            } else {
                DynamicObject vatinvoice = vatinvoices[0];
                String _xmlfileurl = jsonObject.getString("xmlFile");
                String _fileurl = jsonObject.getString("ofdFile");
                String _pdffileurl = jsonObject.getString("pdfFile");
                String _snapshoturl = jsonObject.getString("snapshotFile");

                // Each link is filled only when the stored value is blank and the incoming one is
                // not, so links already stored are never overwritten.
                if (StringUtils.isBlank(vatinvoice.getString("fileurl")) && StringUtils.isNotBlank(_fileurl)) {
                    vatinvoice.set("fileurl", _fileurl);
                }
                if (StringUtils.isBlank(vatinvoice.getString("xmlfileurl")) && StringUtils.isNotBlank(_xmlfileurl)) {
                    vatinvoice.set("xmlfileurl", _xmlfileurl);
                }
                if (StringUtils.isBlank(vatinvoice.getString("pdffileurl")) && StringUtils.isNotBlank(_pdffileurl)) {
                    vatinvoice.set("pdffileurl", _pdffileurl);
                }
                if (StringUtils.isBlank(vatinvoice.getString("snapshoturl")) && StringUtils.isNotBlank(_snapshoturl)) {
                    vatinvoice.set("snapshoturl", _snapshoturl);
                }

                // ofdstatus becomes "1" whenever a file link is present after the merge, whether
                // it was stored before or just added.
                if (StringUtils.isNotBlank(vatinvoice.getString("fileurl"))) {
                    vatinvoice.set("ofdstatus", "1");
                }
                ImcSaveServiceHelper.save(vatinvoices);

                QFilter qFilter = new QFilter("rpabatchno", "=", rpaBatchNo);
                //回写成功条数
                DynamicObject[] objects = BusinessDataServiceHelper.load("sim_imp_rim_file", PropertieUtil.getAllPropertiesSplitByComma("sim_imp_rim_file", true), qFilter.toArray());
                if (objects.length > 0) {
                    // Each call adds exactly one to the success count, so a repeated call for the
                    // same file counts twice.
                    objects[0].set("rpasuccesssize", objects[0].getInt("rpasuccesssize") + 1);
                    // Saved before the logs are reloaded below, so the roll-up can read the
                    // incremented count.
                    ImcSaveServiceHelper.update(objects);

                    String impbatchno = objects[0].getString("impbatchno");
                    //更新当前批次任务汇总状态
                    DynamicObject[] impbatchnos = BusinessDataServiceHelper.load("sim_his_inv_data_import", PropertieUtil.getAllPropertiesSplitByComma("sim_his_inv_data_import", true), new QFilter("billno", "=", impbatchno).toArray());
                    QFilter logImpBatchNoFilter = new QFilter("impbatchno", "=", impbatchno);
                    DynamicObject[] allImportLogs = BusinessDataServiceHelper.load("sim_imp_rim_file", PropertieUtil.getAllPropertiesSplitByComma("sim_imp_rim_file", true), logImpBatchNoFilter.toArray());
                    // Assumes an import bill exists for impbatchno; an empty result throws and the
                    // catch below reports FAIL after the invoice and the log were already saved.
                    updateHistoryExcuteStatus(impbatchnos[0], allImportLogs);
                    ImcSaveServiceHelper.save(impbatchnos);
                }
            }
            result.put("errorCode", ErrorType.SUCCESS.getCode());
            result.put("description", ErrorType.SUCCESS.getName());
        } catch (Exception e) {
            LOGGER.error("addInvoiceFileError:" + e.getMessage());
            result.put("errorCode", ErrorType.FAIL.getCode());
            result.put("description", e.getMessage());
        }
        return result;
    }

    /**
     * 更新RPA失败原因
     */
    public JSONObject updateRpaFailReason(JSONObject jsonObject) {
        // Null input returns EMPTY_PARAM; otherwise appends the given failure texts to the import
        // bill entry whose detail task number matches the batch's first rim-file row.
        JSONObject result = new JSONObject();
        LOGGER.info("InvoiceAddFile.updateRpaFailReason:" + jsonObject);
        if (null == jsonObject) {
            result.put("errorCode", ErrorType.EMPTY_PARAM.getCode());
            result.put("description", ErrorType.EMPTY_PARAM.getName());
            return result;
        }
        try {
            String lockKey = "InvoiceAddServiceImpl.updateRpaFileFailReason";
            // The lock is created here and closed in the finally block; all writes run in their
            // own transaction.
            DLock dLock = DLock.create(lockKey);
            try (TXHandle requiresNew = TX.requiresNew();) {
                // SUCCESS is set first, so returning early because the batch is unknown still
                // reports success.
                result.put("errorCode", ErrorType.SUCCESS.getCode());
                result.put("description", ErrorType.SUCCESS.getName());

                String batchNo = jsonObject.getString("batchNo");
                JSONArray failReasons = jsonObject.getJSONArray("failReasons");

                // Each raw reason is wrapped as an object with a description key, the shape
                // addItemFailReasons reads; a missing failReasons array fails in the loop and is
                // reported as FAIL.
                JSONArray newJsonArray = new JSONArray();
                for (Object failReason : failReasons) {
                    JSONObject oneReason = new JSONObject();
                    oneReason.put("description", failReason);
                    newJsonArray.add(oneReason);
                }
                failReasons = newJsonArray;

                QFilter filter = new QFilter("rpabatchno", "=", batchNo);
                DynamicObject[] rimFiles = BusinessDataServiceHelper.load("sim_imp_rim_file",
                        PropertieUtil.getAllPropertiesSplitByComma("sim_imp_rim_file", true), filter.toArray());
                if (rimFiles.length == 0) {
                    return result;
                }

                String impbatchno = rimFiles[0].getString("impbatchno");
                String detailTaskNo = rimFiles[0].getString("detailtaskno");
                DynamicObject[] impbatchnos =
                        BusinessDataServiceHelper.load("sim_his_inv_data_import",
                                PropertieUtil.getAllPropertiesSplitByComma("sim_his_inv_data_import", true),
                                new QFilter("billno", "=", impbatchno).toArray());
                // 更新单个的失败原因
                if (impbatchnos.length > 0) {
                    DynamicObjectCollection entryentity = impbatchnos[0].getDynamicObjectCollection("entryentity");
                    // Only the first entry row with the same detail task number receives the
                    // reasons.
                    for (DynamicObject dyItem : entryentity) {
                        String dyDetailTaskNo = dyItem.getString("detailtaskno");
                        if (!Objects.equals(detailTaskNo, dyDetailTaskNo)) {
                            continue;
                        }
                        addItemFailReasons(failReasons, dyItem);
                        break;
                    }
                }
                // Saved even when no bill was found, in which case the array is empty.
                ImcSaveServiceHelper.update(impbatchnos);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                result.put("errorCode", ErrorType.FAIL.getCode());
                result.put("description", e.getMessage());
            } finally {
                if (dLock != null) {
                    dLock.close();
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            result.put("errorCode", ErrorType.FAIL.getCode());
            result.put("description", e.getMessage());
        }
        return result;
    }

    /**
     * Merges new failure descriptions into the JSON array stored in detailfailreason_tag and
     * returns the descriptions read during this call; null input changes nothing and returns an
     * empty set.
     */
    public Set<String> addItemFailReasons(JSONArray failReasons, DynamicObject dyItem) {
        Set<String> currentQueryFailReason = new HashSet<>();
        if (null == failReasons) {
            return currentQueryFailReason;
        }

        String oldFailReason = dyItem.getString("detailfailreason_tag");
        Set<Object> allFailReason = new HashSet<>();
        if (StringUtils.isNotBlank(oldFailReason)) {
            // Old and new texts share one HashSet, so duplicates are stored once and the saved
            // order is not kept.
            JSONArray jsonArray = JSONObject.parseArray(oldFailReason);
            if (null != jsonArray) {
                allFailReason.addAll(jsonArray);
            }
        }
        for (Object failReason : failReasons) {
            JSONObject reasonJson = (JSONObject) failReason;
            String description = reasonJson.getString("description");
            currentQueryFailReason.add(description);
            // The size check runs before each add, so the set can reach 11 entries: with 10 stored
            // and new "a" and "b", "a" is added and the loop stops at "b", after "b" was put into
            // the returned set but not stored.
            if (allFailReason.size() > 10) {
                break;
            }
            allFailReason.add(description);
        }
        dyItem.set("detailfailreason_tag", JSONObject.toJSONString(allFailReason));
        // Any call with reasons marks the row with the FAIL name, while the detailed texts stay in
        // the tag field.
        dyItem.set("detailfailreason", ErrorType.FAIL.getName());
        return currentQueryFailReason;
    }

    /**
     * 更新上传文件成功条数
     * 根据rpabatchno更新RPA处理成功条数，并标记该批次已完成，然后汇总更新导入任务的执行状态
     */
    public JSONObject updateBatchSuccessSize(JSONObject jsonObject) {
        // Null input returns EMPTY_PARAM; otherwise records the batch's final success count on its
        // first rim-file row, marks that row finished and row-complete, and refreshes the import
        // bill roll-up while holding the lock.
        JSONObject result = new JSONObject();
        try {
            if (null == jsonObject) {
                result.put("errorCode", ErrorType.EMPTY_PARAM.getCode());
                result.put("description", ErrorType.EMPTY_PARAM.getName());
                return result;
            }
            //加锁防止多线程同时运行
            String lockKey = "InvoiceAddServiceImpl.updateSimFileBatchSuccessSize";
            // The lock is closed in the finally block on every path, including early returns.
            DLock dLock = DLock.create(lockKey);
            try (TXHandle requiresNew = TX.requiresNew();) {
                LOGGER.info("InvoiceAddFile.updateBatchSuccessSizeParam:" + jsonObject);

                //RPA处理成功条数
                String batchNo = jsonObject.getString("batchNo");
                // A missing successNum fails on unboxing and is reported as FAIL by the outer
                // catch.
                int successNum = jsonObject.getInteger("successNum");

                QFilter filter = new QFilter("rpabatchno", "=", batchNo);
                DynamicObject[] rimFiles = BusinessDataServiceHelper.load("sim_imp_rim_file",
                        PropertieUtil.getAllPropertiesSplitByComma("sim_imp_rim_file", true), filter.toArray());

                if (rimFiles.length <= 0) {
                    result.put("errorCode", ErrorType.SUCCESS.getCode());
                    result.put("description", ErrorType.SUCCESS.getName());
                    return result;
                }
                int oldSuccessSize = rimFiles[0].getInt("rpasuccesssize");
                String impBatchNo = rimFiles[0].getString("impbatchno");
                String detailTaskNo = rimFiles[0].getString("detailtaskno");
                // A count smaller than the stored one is ignored with SUCCESS; an equal count is
                // applied again.
                if (successNum < oldSuccessSize) {
                    result.put("errorCode", ErrorType.SUCCESS.getCode());
                    result.put("description", ErrorType.SUCCESS.getName());
                    return result;
                }
                // finish "1" and rowcomplete "1" are the values isCurrentRowAllFinish and
                // isCurrentRowAllComplete look for when the row is rolled up.
                rimFiles[0].set("rpasuccesssize", successNum);
                rimFiles[0].set("finish", "1");
                rimFiles[0].set("rowcomplete", "1");

                ImcSaveServiceHelper.update(rimFiles);
                // Only the roll-up is guarded by the lock; the rim-file row was already updated
                // above, and if the lock is not obtained within 30 seconds FAIL is returned.
                boolean isLock = dLock.tryLock(30 * 1000);
                if (!isLock) {
                    result.put("errorCode", ErrorType.FAIL.getCode());
                    result.put("description", ResManager.loadKDString("有其他请求正在写入更新条数，未获取到锁导致失败",
                            "InvoiceAddServiceImpl_3", "imc-sim-common"));
                    return result;
                }

                DynamicObject[] impbatchnos = BusinessDataServiceHelper.load("sim_his_inv_data_import",
                        PropertieUtil.getAllPropertiesSplitByComma("sim_his_inv_data_import", true),
                        new QFilter("billno", "=", impBatchNo).toArray());

                if (impbatchnos.length > 0) {
                    QFilter logImpBatchNoFilter = new QFilter("impbatchno", "=", impBatchNo);
                    // The logs are reloaded after the update above, so this row's new count and
                    // flags are part of the roll-up.
                    DynamicObject[] allImportLogs = BusinessDataServiceHelper.load("sim_imp_rim_file", PropertieUtil.getAllPropertiesSplitByComma("sim_imp_rim_file", true), logImpBatchNoFilter.toArray());
                    updateHistoryExcuteStatus(impbatchnos[0], allImportLogs);
                    ImcSaveServiceHelper.save(allImportLogs);
                    ImcSaveServiceHelper.save(impbatchnos);
                }
                result.put("errorCode", ErrorType.SUCCESS.getCode());
                result.put("description", ErrorType.SUCCESS.getName());
            } finally {
                if (dLock != null) {
                    dLock.close();
                }
            }
        } catch (Exception e) {
            LOGGER.error("updateBatchSuccessSizeError:" + e.getMessage(), e);
            result.put("errorCode", ErrorType.FAIL.getCode());
            result.put("description", e.getMessage());
        }
        return result;
    }

    /*
     * 更新现在的执行状态
     */
    public void updateHistoryExcuteStatus(DynamicObject dynamicObject, DynamicObject[] allImportLogs) {
        // Recomputes each entry row's totals and status from its import logs, then sets the header
        // status and totals from the rows; it changes the objects in memory only and the callers
        // save them.
        DynamicObjectCollection entryentitys = dynamicObject.getDynamicObjectCollection("entryentity");

        // With no entry rows both flags stay as set here, so the header becomes "4" with totals of
        // 0.
        boolean isAllSuccess = true;
        boolean isProcessing = false;
        boolean isAllFail = true;

        int countTotalNum = 0;
        int countSuccessNum = 0;
        for (DynamicObject item : entryentitys) {
            String detailTaskNo = item.getString("detailtaskno");
            // This call also rewrites the row's total and success counts from the logs, so it must
            // run before those counts are read below.
            boolean isAllInvokeRim = isCurrentRowAllFinish(item, allImportLogs, detailTaskNo);
            boolean isInvokeFail = isCurrentRowInvokeFail(item, allImportLogs, detailTaskNo);
            boolean currentRowComplete = isCurrentRowAllComplete(item, allImportLogs, detailTaskNo);
            int totalnum = item.getInt("detailtotalnum");
            countTotalNum += totalnum;
            int successnum = item.getInt("detailsuccessnum");
            countSuccessNum += successnum;
            // 已识别（完成） 所有任务都调用完rim
            if (isAllInvokeRim) {
                // 全部成功
                if (totalnum == successnum && !isInvokeFail) {
                    // Status "4" needs every count succeeded and no log with finish "2".
                    item.set("detailexecutionstatus", "4");
                    //部分成功：上传成功条数大于0  并且  该批次所有任务执行完成
                } else if (successnum > 0 && currentRowComplete) {
                    // Example: logs with 5 and 5 items, 5 and 3 succeeded, all row-complete, give
                    // 10 total and 8 successes, so the row becomes "3".
                    item.set("detailexecutionstatus", "3");
                    //全部失败：上传成功条数等于0  并且  该批次所有任务执行完成
                } else if (currentRowComplete) {
                    // Complete with zero successes: the row is "5".
                    item.set("detailexecutionstatus", "5");
                    //处理中：该批次还有任务未执行完成
                } else {
                    // Some log is finished but another is not yet row-complete, so the row stays
                    // in progress.
                    item.set("detailexecutionstatus", "2");
                    isProcessing = true;
                }
                // Only rows that have a finished log can change these flags; unfinished rows mark
                // the header as processing instead and keep their old status.
                isAllSuccess = isAllSuccess && "4".equals(item.getString("detailexecutionstatus"));
                isAllFail = isAllFail && "5".equals(item.getString("detailexecutionstatus"));
            } else {
                isProcessing = true;
            }
            //成功的明细行清空失败原因
            if ("4".equals(item.get("detailexecutionstatus"))) {
                // Any row whose status is "4", newly set or kept from before, has its failure
                // texts cleared.
                item.set("detailfailreason", null);
                item.set("detailfailreason_tag", null);
            }
        }
        // 整个任务明细行的状态是中间状态
        if (isProcessing) {
            // Processing takes precedence, then all-success, then all-fail; any other mix is
            // partial success "3".
            dynamicObject.set("executionstatus", "2");
        } else if (isAllSuccess) {
            // 整个任务明细行的状态是全部成功
            dynamicObject.set("executionstatus", "4");
        } else if (isAllFail) {
            // 整个任务明细行的状态是全部失败
            dynamicObject.set("executionstatus", "5");
        } else {
            // 整个任务明细行的状态是部分成功
            dynamicObject.set("executionstatus", "3");
        }

        // Header totals are the sums of the row counts just recomputed.
        dynamicObject.set("totalnum", countTotalNum);
        dynamicObject.set("successnum", countSuccessNum);
    }


    /*
     * 判断是否调用rim接口失败
     */
    private boolean isCurrentRowInvokeFail(DynamicObject dyItem, DynamicObject[] allImportLogs,
                                           String detailTaskNo) {
        // True when any log of this detail task has finish "2"; an empty log array gives false.
        if (allImportLogs.length == 0) {
            return false;
        }
        for (DynamicObject allImportLog : allImportLogs) {
            String logDetailTaskNo = allImportLog.getString("detailtaskno");
            String finish = allImportLog.getString("finish");
            if (Objects.equals(detailTaskNo, logDetailTaskNo) && "2".equals(finish)) {
                return true;
            }
        }
        return false;
    }

    /*
     * 判断整行所有子任务每条规则的任务是否执行结束
     */
    private boolean isCurrentRowAllComplete(DynamicObject dyItem, DynamicObject[] allImportLogs,
                                            String detailTaskNo) {
        // True when every log of this detail task has rowcomplete "1"; a task with no logs counts
        // as complete.
        boolean isAllFinish = true;
        for (DynamicObject allImportLog : allImportLogs) {
            String logDetailTaskNo = allImportLog.getString("detailtaskno");
            String rowcomplete = allImportLog.getString("rowcomplete");
            if (Objects.equals(detailTaskNo, logDetailTaskNo)
                    && !"1".equals(rowcomplete)) {
                isAllFinish = false;
            }
        }
        return isAllFinish;
    }

    /*
     * 判断整行是不是都调用了rim
     */
    private boolean isCurrentRowAllFinish(DynamicObject dyItem, DynamicObject[] allImportLogs,
                                          String detailTaskNo) {
        // Returns true when at least one log of this task has finish "1" or "2"; an empty log
        // array returns false without touching the row's counts.
        if (allImportLogs.length == 0) {
            return false;
        }
        int rowTotalNum = 0;
        int rowTotalSuccessNum = 0;
        boolean isFinished = false;
        for (DynamicObject allImportLog : allImportLogs) {
            String logDetailTaskNo = allImportLog.getString("detailtaskno");
            String finish = allImportLog.getString("finish");
            if (Objects.equals(detailTaskNo, logDetailTaskNo)) {
                // 已完成或调用失败都视为已调用
                if ("1".equals(finish) || "2".equals(finish)) {
                    isFinished = true;
                }
                // The row totals are summed over all logs of this task, finished or not.
                rowTotalNum += allImportLog.getInt("beforerpasize");
                rowTotalSuccessNum += allImportLog.getInt("rpasuccesssize");
            }
        }
        dyItem.set("detailtotalnum", rowTotalNum);
        dyItem.set("detailsuccessnum", rowTotalSuccessNum);
        // Successes are capped at the total: 4 items with 6 reported successes store 4.
        if (rowTotalSuccessNum > rowTotalNum) {
            dyItem.set("detailsuccessnum", rowTotalNum);
        }
        return isFinished;
    }
}
