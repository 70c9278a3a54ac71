/*
 * Issues a fully electronic invoice through the lqpt upload service. issue() checks the bill, can
 * validate each line's tax code and tax rate against lists queried from bdm_lqpt_spbm and
 * bdm_lqpt_sl, and builds an ElectInvoiceUploadRequest. It then requests or reuses an invoice
 * number, records it, uploads the request and copies the returned number and serial back onto the
 * bill. Building picks a request subclass by specialtype, then fills header codes, buyer and
 * seller data, line items, special-business elements, deductions, bank-display flags and
 * additional elements, in that order. Several helpers also write to the passed invoice object
 * (remark, buyername, show flags, lqversion, estate rows), and red invoices reload the original
 * blue invoice by code and number.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.TaxRate;
import kd.imc.bdm.common.helper.AddressSplitHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.helper.cache.TaxClassCodeCheckHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUpladDeducItem;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadBuildRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadEstateLeaseOldRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadEstateLeaseRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadEstateSaleRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadFarmProduceSaleRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadFreightRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadItem;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadOilRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadPurchaseRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadRareEarthRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadTobaccoRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadTravellerTransportationRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadVehicleVesselRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadBuildInfo;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadEstateSaleCoPurchaser;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadEstateSaleNew;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadFreight;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadTravellerTransportation;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadVehicleVessel;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElectInvoiceUploadAddition;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElectInvoiceUploadEstateLease;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.electinvoiceupload.ElectInvoiceUploadResponse;
import kd.imc.bdm.lqpt.service.ElectInvoiceUploadService;
import kd.imc.bdm.lqpt.service.InvoiceNoService;
import kd.imc.bdm.lqpt.service.TaxpayerService;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.utils.AllEleLqAddressSplitUtil;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * warpResponseData and the lower-case log field used by some helpers are not declared here, so
 * they come from AbstractTGIssueInvoiceImpl.
 */
public class AllEleLqIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl{

    /**
     * Used for info messages in issue and buildIssueInvoide. Other helpers write through the
     * inherited log instead.
     */
    private static final Log LOG = LogFactory.getLog(AllEleLqIssueInvoiceImpl.class);


    /**
     * Maps the preferential-policy label held in a line's yhzcbs to the two-digit code sent in the
     * upload. buildIssueInvoide replaces the label through Map.get, so a label missing from this
     * map is sent as null. Guava's builder throws on a duplicate key at build time, so adding a
     * label twice fails class initialisation.
     */
    public static final Map<String,String> PRIVILEGE_TYPE_MAP = new ImmutableMap.Builder<String,String>()
            .put("简易征收", "01")
            .put("稀土产品", "02")
            .put("免税", "03")
            .put("不征税", "04")
            .put("先征后退", "05")
            .put("100%先征后退", "06")
            .put("50%先征后退", "07")
            .put("按3%简易征收", "08")
            .put("按5%简易征收", "09")
            .put("按5%简易征收减按1.5%计征", "10")
            .put("即征即退30%", "11")
            .put("即征即退50%", "12")
            .put("即征即退70%", "13")
            .put("即征即退100%", "14")
            .put("超税负3%即征即退", "15")

            .put("超税负8%即征即退", "16")
            .put("超税负12%即征即退", "17")
            .put("超税负6%即征即退", "18").build();


    /**
     * Always returns false, so any dispatcher that relies on support will not select this
     * implementation.
     */
    @Override
    public boolean support(DynamicObject invoice) {
        return false;
    }

    /**
     * The returned response carries SUBMITED on success or on the already-submitted path, and an
     * error response otherwise. Validation and request building report problems by throwing
     * KDBizException or MsgException, not through the response.
     */
    @Override
    public MsgResponse issue(DynamicObject invoice) {
        // 开票源
        invoice.set("issuesource","13");
        // 处理红票自定义备注信息
        dealCutRedInvoiceRemarkMethod(invoice);

        // 1 参数校验 ,清单
        DynamicObject epInfo = checkLqInvoice(invoice);

        // A taxcheck value of exactly "1" skips the local tax code and tax rate checks. Any other
        // value, including an absent one, runs them.
        String checktax = ImcConfigUtil.getValue("bdm_lqpt", "taxcheck");
        if (!"1".equals(checktax)) {
            // today is cut to the start of the day, so validity dates are compared at day
            // granularity. For example, a rate whose end date is today at 00:00 is not before
            // today and still passes.
            Date today = DateUtils.trunc(new Date());

            DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
            // Both lookup maps are built once before the loop, so each line is checked in memory
            // rather than with a query per line.
            Map<BigDecimal, DynamicObject> taxRateMap = availableTaxRate(invoice.getString("salertaxno"));
            Map<String, DynamicObject> taxCodeMap = availableTaxCode(items);
            for (int i = 0; i < items.size(); i++) {
                DynamicObject item = items.get(i);

                // The code check runs before the rate check, so on a line where both are bad the
                // tax code error is the one reported. The first failing line stops the loop with
                // its 1-based row number in the message.
                checkTaxCode(invoice, taxCodeMap, item, i, today);
                checkTaxRate(taxRateMap, item, i, today);
            }
        }

        // 2 构建转入参
        MsgResponse msgResponse = new MsgResponse();
        // Success paths return this object. Every failure path either returns a new error response
        // or throws.
        msgResponse.setErrorCode(ErrorType.SUBMITED.getCode());

        // A bill that already carries an invoice number has been through this method before. If an
        // async record with the same orderno exists, the upload counts as already submitted and
        // the method returns without building or uploading again.
        String invoiceNo = invoice.getString("invoiceno");
        // 如果发现存在相同的订单号的发票，说明是第二次发票上传，不需要在获取发票号码
        if (StringUtils.isNotBlank(invoiceNo)) {
            boolean existed =
                    QueryServiceHelper.exists("sim_async_issue_invoice", new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
            if (existed) {
                warpResponseData(invoice, msgResponse, "lqpt");
                return msgResponse;
            }
        }

        // Passed to uploadInvoiceData. It stays true only when a new number is fetched in this
        // call, and is cleared on the reuse path.
        boolean subSxed = true;

        // buildIssueInvoide may set issuetime on the invoice and picks the request subclass. All
        // later steps read from this request, not from the bill.
        ElectInvoiceUploadRequest eleIssue = buildIssueInvoide(invoice, epInfo);
        // 3. 申请发票号
        String taxNo = InvoiceSpecialType.InvoiceSpecialTypeEnum.PURCHASE.getLqCode().equals(eleIssue.getTdys()) ? eleIssue.getGmfnsrsbh() : eleIssue.getXsfnsrsbh();

        // The number is requested under the purchaser tax number for the purchase special type and
        // under the seller tax number otherwise. For case "02", buildSpecialType has already
        // swapped the buyer and seller fields on the request.
        InvoiceNoService invoiceNoService = new InvoiceNoService();
        // No number from the service ends the call with a FAIL response before anything is saved
        // or uploaded.
        if (StringUtils.isBlank(invoiceNo)) {
            invoiceNo = invoiceNoService.getInvoiceNo(taxNo, eleIssue.getKprq());
            if (StringUtils.isBlank(invoiceNo)) {
                return MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("未获取到发票号码，请稍后再试","AllEleLqIssueInvoiceImpl_2","imc-sim-common",new Object[]{}));
            }
        } else {
            // 发票号码存在，无需重新申请发票号码，直接使用发票流水号再次上传即可;
            subSxed = false;
            // Reuse path: the existing number is sent again under the same serial, and subSxed
            // stays false.
            LOG.info("乐企发票上传发票号码已在待开，非第一次上传,发票号码为 "+invoiceNo);
        }
        // From here on, getFphm is the single source of the number for saving, uploading and the
        // response.
        eleIssue.setFphm(invoiceNo);

        LOG.info(String.format("乐企发票上传 开票时间: %s 发票号码: %s",
                DateUtils.format(eleIssue.getKprq(),"yyyy-MM-dd HH:mm:ss"), eleIssue.getFphm()));

        // 回写开票时间
        invoice.set("issuetime",eleIssue.getKprq());

        // A saved bill (non-zero primary key) gets issuetime and invoiceno written through a fresh
        // object that carries only the id and those two fields. This happens before the upload, so
        // a failed upload still leaves the number stored and a later call takes the reuse path. An
        // unsaved bill only gets the number in memory.
        if (DynamicObjectUtil.getDynamicObjectLongValue(invoice.getPkValue()) != 0) {
            DynamicObject updateInvoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
            updateInvoice.set("id", invoice.getPkValue());
            updateInvoice.set("issuetime", eleIssue.getKprq());
            updateInvoice.set("invoiceno", eleIssue.getFphm());
            SaveServiceHelper.update(updateInvoice);
        } else {
            invoice.set("invoiceno", eleIssue.getFphm());
        }

        ElectInvoiceUploadService electInvoiceUploadService = new ElectInvoiceUploadService();
        // The upload runs only after the number has been recorded.
        LqptResponse lqptResponse = electInvoiceUploadService.uploadInvoiceData(eleIssue, subSxed);
        // On failure the upload's own error code and description are returned, and the number and
        // issuetime set above stay in place.
        if (!lqptResponse.success()) {
            LOG.info(String.format("乐企发票上传失败，发票流水号是[%s]，发票号码是[%s]", eleIssue.getOrderNo(),eleIssue.getFphm()));
            return MsgResponse.valueOfError(lqptResponse.getErrcode(), lqptResponse.getDescription());
        }

        // The cast relies on a successful upload returning an ElectInvoiceUploadResponse. Its
        // getSllsh is stored as govorderno.
        ElectInvoiceUploadResponse response = (ElectInvoiceUploadResponse) lqptResponse.getData();

        // The response body is a JSON object holding only the invoice number.
        JSONObject json = new JSONObject();
        json.put("invoiceno", eleIssue.getFphm());
        msgResponse.setRespData(json.toJSONString());
        // Set again here so saved and unsaved bills both hold the number when warpResponseData
        // builds the final response.
        invoice.set("invoiceno", eleIssue.getFphm());
        invoice.set("govorderno", response.getSllsh());
        warpResponseData(invoice,msgResponse,"lqpt");
        return msgResponse;
    }

    /**
     * Applies only when the remark is non-blank and issuetype is "1". The limit is 382 characters
     * when the original invoice type is fully electronic and 377 otherwise. Whether the org cuts
     * remarks decides between trimming and throwing MsgException; for example, a 400-character
     * remark with an all-electronic original and cutting on keeps its first 382 characters.
     */
    private void dealCutRedInvoiceRemarkMethod(DynamicObject invoice) {
        String remark = invoice.getString("remark");
        if (StringUtils.isBlank(remark)) {
            return;
        }
        String issueType = invoice.getString("issuetype");
        if ("1".equals(issueType)) {
            String originalInvoiceType = invoice.getString("originalinvoicetype");
            long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
            // The cut-remark switch is read per organisation, from the bill's orgid.
            boolean isCutRemark = InvoiceUtils.isCutRemark(orgId);
            if (InvoiceUtils.isAllEInvoice(originalInvoiceType)) {
                // 1.全量电子票种开具电票，若为差异化，则只保留前 382 位
                if (isCutRemark) {
                    // Remarks at or below the limit pass untouched in both branches.
                    if (remark.length() > 382) {
                        remark = remark.substring(0,382);
                        invoice.set("remark",remark);
                        log.info("dealCutRedInvoiceRemarkMethod, billNo:{}, issueType:{}, remark:{}",invoice.getString("billno"),issueType,remark);
                        // The trimmed remark is saved at once, so it persists even if a later step
                        // in issue throws.
                        ImcSaveServiceHelper.update(invoice);
                    }
                } else {
                    // Without the org's cut switch, an over-long remark stops issuing instead of
                    // being shortened.
                    if (remark.length() > 382) {
                        String errorMsg = String.format(ResManager.loadKDString("红票自定义备注（不含原蓝票号码、红字确认单编号）不能超过%s个字符","AllEleLqIssueInvoiceImpl_14", "imc-sim-common",new Object[]{}),382);
                        throw new MsgException(errorMsg);
                    }
                }
            } else {
                // 非全量电票 开具电票，只保留前 377 位
                // 2.非全量电票 开具电票，非差异化，直接抛错
                if (isCutRemark) {
                    // Same as the all-electronic branch but with a 377-character limit.
                    if (remark.length() > 377) {
                        remark = remark.substring(0,377);
                        invoice.set("remark",remark);
                        log.info("dealCutRedInvoiceRemarkMethod, billNo:{}, issueType:{}, remark:{}",invoice.getString("billno"),issueType,remark);
                        ImcSaveServiceHelper.update(invoice);
                    }
                } else {
                    if (remark.length() > 377) {
                        String errorMsg = String.format(ResManager.loadKDString("红票自定义备注（不含原蓝票号码、原蓝票代码、红字确认单编号）不能超过%s个字符","AllEleLqIssueInvoiceImpl_15", "imc-sim-common",new Object[]{}),377);
                        throw new MsgException(errorMsg);
                    }
                }
            }
        }
    }

    /**
     * A blank specialtype or "00" is ordinary business. Any other value must be one of the
     * electronic special types, or issuing stops. The checks run in a fixed order: special type,
     * then the seller taxpayer lookup, then a non-blank drawer.
     */
    private DynamicObject checkLqInvoice(DynamicObject invoice) {
        String specialType = invoice.getString("specialtype");
        // 特殊业务
        if (StringUtils.isNotBlank(specialType) && !"00".equals(specialType)) {
            // 不支持其他数电票种
            if (!InvoiceSpecialType.allEleSpecialType(specialType)) {
                throw new KDBizException(ResManager.loadKDString("暂不支持该特殊行业数电票开具!","AllEleLqIssueInvoiceImpl_0","imc-sim-common",new Object[]{}));
            }
        }


        // 风险企业校验
        String sellerTaxNo = invoice.getString("salertaxno");
        TaxpayerService taxpayerService = new TaxpayerService();
        // The returned record becomes epInfo. buildIssueInvoide reads its zgswskfjdm field as the
        // request's QyDm.
        DynamicObject epInfo = taxpayerService.isRiskTaxPayer(sellerTaxNo);
        // 开票人
        if (StringUtils.isBlank(invoice.getString("drawer"))) {
            throw new KDBizException(ResManager.loadKDString("开票人不能为空!","AllEleLqIssueInvoiceImpl_1","imc-sim-common",new Object[]{}));
        }
        // Returned to issue, which passes it unchanged to buildIssueInvoide.
        return epInfo;
    }

    /**
     * The order of steps matters. Line numbering and the "0" prefix on line nature happen before
     * buildSpecialType, whose estate helpers compare that prefixed value. The deduction step may
     * overwrite the CezslxDm chosen earlier. Additional elements are converted last, after any
     * copy from the blue invoice.
     */
    private ElectInvoiceUploadRequest buildIssueInvoide(DynamicObject invoice, DynamicObject epInfo) {
        // 设置开票时间
        Date date = invoice.getDate("issuetime");
        // A missing issuetime is set to the current time with milliseconds cleared. This happens
        // before getIssueInvoice copies the bill into the request bean.
        if (date == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 0);
            invoice.set("issuetime", calendar.getTime());
        }
        // Chooses the request subclass by specialtype. Later casts in buildSpecialType depend on
        // that choice.
        ElectInvoiceUploadRequest issueInvoice = getIssueInvoice(invoice);
        // FpkjfsDm is fixed at "5" for every request built here.
        issueInvoice.setFpkjfsDm("5");
        // 销售方
        issueInvoice.setNsrsbh(invoice.getString("salertaxno"));
        // CkywsyzcDm comes straight from applypolicy, and the value is logged for tracing.
        issueInvoice.setCkywsyzcDm(invoice.getString("applypolicy"));
        LOG.info("applyPolicy:"+invoice.getString("applypolicy"));

        // Fppz arrives holding the bill's internal type code and is replaced by its lqpt code.
        issueInvoice.setFppz(InvoiceType.getLqptCodeByTypeCode(issueInvoice.getFppz()));
        // The buyer flag and name suffix are set before replaceAddrAndBank runs.
        setBuyerPerson(issueInvoice, invoice);
        // QyDm comes from the taxpayer record returned by checkLqInvoice.
        issueInvoice.setQyDm(epInfo.getString("zgswskfjdm"));

        // The deduction type code is "01" for full deduction, "02" for partial deduction, and
        // empty otherwise.
        String taxedType = invoice.getString("taxedtype");
        if (TaxedTypeEnum.all_e_deduction_full.getValue().equals(taxedType)) {
            issueInvoice.setCezslxDm("01");
        } else if (TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType)) {
            issueInvoice.setCezslxDm("02");
        } else {
            issueInvoice.setCezslxDm("");
        }


        // The following fields are always sent as fixed values or empty strings, whatever the bill
        // holds.
        issueInvoice.setZzsjzjtDm("");
        // Fills blank phone and account fields on both sides by splitting them out of address and
        // bank text.
        replaceAddrAndBank(issueInvoice);

        // The operator is optional. Without one, the Gmfjbr, Jbrsfzhm and Gmfjbrlxdh setters are
        // not called here.
        DynamicObject agent = invoice.getDynamicObject("operator");
        if (agent != null) {
            issueInvoice.setGmfjbr(agent.getString("name"));
            issueInvoice.setJbrsfzhm(agent.getString("certificatenumber"));
            issueInvoice.setGmfjbrlxdh("");
        }
        issueInvoice.setSkyhmc("");
        issueInvoice.setSkyhzh("");
        // JSFS is always "01".
        issueInvoice.setJsfs("01");
        issueInvoice.setYsxwfsd("");
        issueInvoice.setKprzjhm("");
        issueInvoice.setKprzjlx("");
        // 红票时从单据中取原发票代码和号码补充
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            // A negative invoiceamount marks a red invoice.
            String originalInvoiceNo = invoice.getString("originalinvoiceno");
            // Only an original number shorter than 20 characters gets its code prepended. For
            // example, a 12-character code and an 8-character number give a 20-character Dylzfphm.
            // A 20-character number leaves the field as mapped.
            if (StringUtils.isNotBlank(originalInvoiceNo) && originalInvoiceNo.length() < 20) {
                //如果原发票号码有值并且不是20位的话 将发票代码加上发票号码赋值到红冲字段上
                String originalInvoiceCode = invoice.getString("originalinvoicecode");
                issueInvoice.setDylzfphm(originalInvoiceCode +originalInvoiceNo);
            }
        }
        // The configured ip and mac values take precedence over the host's own addresses.
        issueInvoice.setIp(getIp());
        issueInvoice.setMacdz(getMacAddress());

        // Cpuid and Zbxlh are always sent empty.
        issueInvoice.setCpuid("");
        issueInvoice.setZbxlh("");

        // Stays false unless a matching red confirmation bill is found and flagged "Y". It then
        // controls how replaceXmmc builds item names.
        boolean goodsNameIsSame = false;
        // A negative Hjje needs a red confirmation number, and building stops without one.
        if (issueInvoice.getHjje().compareTo(BigDecimal.ZERO) < 0) {
            // 负数发票必须有红字确认单编号
            if  (StringUtils.isBlank(issueInvoice.getHzqrxxdbh())) {
                throw new KDBizException(ResManager.loadKDString("开具负数数电发票时红字确认单编号不能为空！","AllEleLqIssueInvoiceImpl_13","imc-sim-common",new Object[]{}));
            }
            // The confirmation bill is looked up by its number. If none is found, goodsNameIsSame
            // stays false and Hzqrduuid is left as mapped.
            QFilter qFilter = new QFilter("number", "=", issueInvoice.getHzqrxxdbh());
            DynamicObject redConfirmBill = QueryServiceHelper.queryOne("sim_red_confirm_bill",
                    String.join(",", "govuuid", "goodsnamesame"), qFilter.toArray());
            if (redConfirmBill != null) {
                // 商品名称是否一致的标识
                goodsNameIsSame = "Y".equals(redConfirmBill.getString("goodsnamesame"));
                // A Hzqrduuid already on the request is kept. Only a blank one is filled from the
                // bill's govuuid.
                if (StringUtils.isBlank(issueInvoice.getHzqrduuid())) {
                    issueInvoice.setHzqrduuid(redConfirmBill.getString("govuuid"));
                }
            }
        }

        // Each line gets a 1-based Mxxh in list order, which replaces any value mapped from the
        // bill.
        List<ElectInvoiceUploadItem> fpmxList = issueInvoice.getFpmxList();
        for (int i = 0; i < fpmxList.size(); i++) {
            ElectInvoiceUploadItem item = fpmxList.get(i);
            item.setMxxh(i + 1);

            // For a positive total, the reference to the original blue line number is dropped.
            // Zero totals keep the mapped value.
            if (issueInvoice.getHjje().compareTo(BigDecimal.ZERO) > 0) {
                item.setDylzfpmxxh(null);
            }
            // A zero price clears both price and quantity, and so does a zero quantity at 367. For
            // example, Dj "0.00" compares equal to zero, so both fields become null. These strings
            // are parsed as BigDecimal, so non-numeric text throws NumberFormatException.
            if (StringUtils.isNotBlank(item.getDj()) && BigDecimal.ZERO.compareTo(new BigDecimal(item.getDj())) == 0) {
                item.setDj(null);
                item.setSl(null);
            }
            if (StringUtils.isNotBlank(item.getSl()) && BigDecimal.ZERO.compareTo(new BigDecimal(item.getSl())) == 0) {
                item.setDj(null);
                item.setSl(null);
            }
            // Only the first line carries the deduction amount. Full deduction sends zero, and
            // partial deduction sends the bill's deduction rounded half up to two places.
            if (i == 0) {
                if (TaxedTypeEnum.all_e_deduction_full.getValue().equals(taxedType)) {
                    item.setKce(BigDecimal.ZERO);
                } else if (TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType)) {
                    if (!MathUtils.isNullOrZero(invoice.getBigDecimal("deduction"))) {
                        // For example, a deduction of 123.455 is sent as 123.46. A null or zero
                        // deduction leaves Kce as mapped.
                        item.setKce(invoice.getBigDecimal("deduction").setScale(2,RoundingMode.HALF_UP));
                    }
                }
            }

            // 处理货物服务名称
            replaceXmmc(item, goodsNameIsSame);

            // 发票行性质前补 0
            item.setFphxz('0' + item.getFphxz());
            // A blank label is left alone. A known label becomes its code, and an unknown one
            // becomes null.
            if (StringUtils.isNotBlank(item.getYhzcbs())) {
                item.setYhzcbs(PRIVILEGE_TYPE_MAP.get(item.getYhzcbs()));
            }
        }
        // SgfplxDm is cleared here, and only special type "02" in buildSpecialType sets it again.
        issueInvoice.setSgfplxDm("");
        // Electronic special types get their business elements built. Any other tdys is sent
        // empty.
        if (InvoiceSpecialType.allEleSpecialType(issueInvoice.getTdys())) {
            // By now every line's Fphxz has the "0" prefix, so the estate helpers' "01" test runs
            // against the prefixed values.
            buildSpecialType(invoice, issueInvoice);
        } else {
            issueInvoice.setTdys("");
        }
        //CekcList组装
        setDedutionList(invoice, issueInvoice);

        //显示银行信息
        setShowBankInfo(invoice,issueInvoice);

        // 如果是红票并且附加要素为空的情况下，尝试通过原蓝票来查询
        if (IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))
                && CollectionUtils.isEmpty(issueInvoice.getFjysList())
                && StringUtils.isNotBlank(invoice.getString("originalinvoiceno"))) {
            // Runs only for the red issue type when the request has no additional elements and an
            // original number exists. The blue invoice is loaded with all its properties.
            QFilter filter =
                    InvoiceUtils.getInvoiceFilter(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno"));
            DynamicObject blueInv = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), filter.toArray());
            // If the blue invoice is missing or has no extra rows, the request keeps an empty or
            // null list.
            if (null != blueInv && blueInv.getDynamicObjectCollection("extra").size() > 0) {
                DynamicObjectCollection extraItems = blueInv.getDynamicObjectCollection("extra");
                // 把原蓝票的extra信息更新到正在开具的红字上
                copyBlueExtraItems(invoice,extraItems);
                // The new list is set on the request first and filled afterwards. The request
                // holds the same list object, so the rows added below appear on it.
                List<ElectInvoiceUploadAddition> fjysList = new ArrayList<>();
                issueInvoice.setFjysList(fjysList);
                for (DynamicObject extraItem : extraItems) {
                    ElectInvoiceUploadAddition extraDTO = DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadAddition.class, extraItem);
                    fjysList.add(extraDTO);
                }
            }
        }

        // 附加要素类型转换
        List<ElectInvoiceUploadAddition> fjysList = issueInvoice.getFjysList();
        // Every addition is type-converted, whether it was mapped from the bill or copied from the
        // blue invoice.
        if (null != fjysList && fjysList.size() > 0) {
            for (ElectInvoiceUploadAddition addition : fjysList) {
                convertExtraInfoType(addition);
            }
        }

        return issueInvoice;
    }

    /**
     * When a convertRule JSON is configured, it fully decides the result. Each source type is
     * looked up as a key, and a type missing from the rule becomes null. Without a rule, "0", "1"
     * and "2" map to string, number and date, and any other value is kept. The configuration is
     * read again for every addition.
     */
    private static void convertExtraInfoType(ElectInvoiceUploadAddition extraDTO) {

        String convertStr = ImcConfigUtil.getValue("convertExtraInfoType", "convertRule");
        if (StringUtils.isNotBlank(convertStr)) {
            JSONObject convertRule = JSONObject.parseObject(convertStr);
            String fjyslx = extraDTO.getFjyslx();
            String fjyslxTarget = convertRule.getString(fjyslx);
            // The early return keeps the built-in mapping below from running once a rule exists.
            extraDTO.setFjyslx(fjyslxTarget);
            return;
        }
        if ("0".equals(extraDTO.getFjyslx())) { extraDTO.setFjyslx("string"); }
        if ("2".equals(extraDTO.getFjyslx())) { extraDTO.setFjyslx("date"); }
        if ("1".equals(extraDTO.getFjyslx())) { extraDTO.setFjyslx("number"); }
    }

    /**
     * Returns the configured ip if it is set, or else the local host's address. Any exception
     * gives the loopback literal.
     */
    private String getIp() {
        try {
            String ip = ImcConfigUtil.getValue("bdm_lqpt", "ip");
            if (StringUtils.isNotBlank(ip)) {
                return ip;
            }
            InetAddress localhost = InetAddress.getLocalHost();
            return localhost.getHostAddress();
        } catch (Exception e) {
            return "127.0.0.1";
        }
    }

    /**
     * Returns the configured mac if it is set. Otherwise it formats the hardware address of the
     * interface bound to the local host address, and any exception, including a missing interface
     * or address, returns "unknow".
     */
    private String getMacAddress() {
        try {
            String macAddress = ImcConfigUtil.getValue("bdm_lqpt", "mac");
            if (StringUtils.isNotBlank(macAddress)) {
                return macAddress;
            }
            // 获取本地IP地址
            InetAddress ia = InetAddress.getLocalHost();

            // 获取网络接口
            byte[] mac = NetworkInterface.getByInetAddress(ia).getHardwareAddress();

            // 格式化MAC地址
            StringBuilder sb = new StringBuilder();
            // Bytes are joined with hyphens in lower-case hex. For example, the bytes 0x0A and
            // 0xFF give "0a-ff".
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    sb.append('-');
                }

                // 获取字节的无符号值
                int temp = mac[i] & 0xff;
                // Masking with 0xff first turns Java's signed byte into 0 to 255, so byte -1
                // becomes 255 and prints as "ff" instead of a negative hex string.
                String str = Integer.toHexString(temp);

                // 不足两位的前面补零
                if (str.length() == 1) {
                    // toHexString drops leading zeros, so the value 10 gives "a" and is padded to
                    // "0a".
                    sb.append('0').append(str);
                } else {
                    sb.append(str);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return "unknow";
        }
    }

    /**
     * 初始化购买方信息
     */
    private void setBuyerPerson(ElectInvoiceUploadRequest issueInvoice, DynamicObject invoice) {
        // 发票特殊业务类型为 “农产品收购” 02时，不进行处理
        String specialtype = invoice.getString("specialtype");
        // Special type "02" is skipped here because getIssueInvoice has already set the purchase
        // flags for it.
        if ("02".equals(specialtype)) {
            return;
        }

        String buyerProperty = invoice.getString("buyerproperty");
        // Only buyerproperty "1" counts as a natural person. Blank or any other value sends "N"
        // and leaves the name unchanged.
        if (StringUtils.isBlank(buyerProperty) || !"1".equals(buyerProperty)) {
            issueInvoice.setGmfzrrbz("N");
            return;
        }
        // 购买方为自然人
        issueInvoice.setGmfzrrbz("Y");
        // A purchase request always sends "N", even for a natural-person buyer.
        if (issueInvoice instanceof ElectInvoiceUploadPurchaseRequest) {
            issueInvoice.setGmfzrrbz("N");
        }
        // A blue invoice with a positive total always gets the personal suffix on the buyer name.
        if (issueInvoice.getHjje().compareTo(BigDecimal.ZERO) > 0) {
            setPersonStr(issueInvoice, invoice);
            return;
        }
        // 红冲  根据原发票完善购买方信息
        String originalInvoiceNo = invoice.getString("originalinvoiceno");
        String originalInvoiceType = invoice.getString("originalinvoicetype");

        // For a red invoice, the suffix is added only when the original type is fully electronic
        // or the original number is 20 characters long. With neither value present, nothing
        // changes.
        if (StringUtils.isBlank(originalInvoiceNo) && StringUtils.isBlank(originalInvoiceType)) {
            return;
        }
        if (StringUtils.isNotBlank(originalInvoiceType)) {
            if (InvoiceUtils.isAllEInvoice(originalInvoiceType)) {
                setPersonStr(issueInvoice, invoice);
                return;
            }
        }
        if (StringUtils.isNotBlank(originalInvoiceNo) && originalInvoiceNo.length() == 20) {
            setPersonStr(issueInvoice, invoice);
        }
    }

    /**
     * Names that already end with the full-width suffix are left unchanged.
     */
    private void setPersonStr(ElectInvoiceUploadRequest issueInvoice, DynamicObject invoice) {
        if (StringUtils.isNotBlank(issueInvoice.getGmfmc()) && !issueInvoice.getGmfmc().endsWith("（个人）")) {
            // Any full-width or parenthesised ASCII marker is removed wherever it appears, and
            // then one full-width suffix is appended. For example, "ABC(个人)" becomes "ABC（个人）".
            String gmfmc = issueInvoice.getGmfmc().replaceAll("（个人）", "");
            // 去掉英文括号的(个人)
            gmfmc = gmfmc.replaceAll("\\(个人\\)", "");
            // 补充（个人）后缀
            gmfmc += "（个人）";
            // The new name goes to both the request and the bill's buyername, so the bill shows
            // the suffixed name after issuing.
            issueInvoice.setGmfmc(gmfmc);
            invoice.set("buyername", gmfmc);
        }
    }

    /**
     * Builds the short name and the display names in three steps. A blank Spfwjc is filled from
     * the tax code's simplename. A value starting with "*" is trimmed. The names are then
     * combined, in a way chosen by goodsNameIsSame.
     */
    private void replaceXmmc(ElectInvoiceUploadItem item, boolean goodsNameIsSame) {
        // 货物或服务简称
        if (StringUtils.isBlank(item.getSpfwjc())) {
            if (StringUtils.isNotBlank(item.getSphfwssflhbbm())) {
                // This runs only when a tax code is present. Without one, Spfwjc stays blank, and
                // the name steps below do nothing.
                DynamicObject taxCode = TaxClassCodeCheckHelper.geTaxCode(item.getSphfwssflhbbm());
                item.setSpfwjc(taxCode.getString("simplename"));
            }
        } else {
            String spfwjc = item.getSpfwjc();
            if (spfwjc.startsWith("*")) {
                // Drops the first and last characters, so "*X*" becomes "X".
                item.setSpfwjc(spfwjc.substring(1, spfwjc.length() - 1));
            }
        }

        // When the confirmation bill says the names match, the display name is rebuilt from Spfwjc
        // and Xmmc as "*Spfwjc*Xmmc", and Xmmc itself is left unchanged.
        if (goodsNameIsSame) {
            if (StringUtils.isNotBlank(item.getSpfwjc())) {
                // 处理货物服务名称
                item.setHwhyslwfwmc('*' + item.getSpfwjc() + '*' + item.getXmmc());
            }
            return;
        }

        if (StringUtils.isNotBlank(item.getSpfwjc())) {
            // 名称已带 *简称* 前缀时取项目名称，否则补上前缀
            String goodsName = item.getHwhyslwfwmc();
            // After the trim above, a short name that still starts with "*" is used as it is.
            // Otherwise it is wrapped in asterisks.
            String simpleGoodsName = item.getSpfwjc().startsWith("*") ? item.getSpfwjc() : '*' + item.getSpfwjc() + '*';
            // If the display name already carries the prefix, Xmmc becomes the name with that
            // prefix text removed. String.replace removes every occurrence, not just the leading
            // one. For example, with short name "X", the name "*X*Y" gives Xmmc "Y".
            if (goodsName.startsWith(simpleGoodsName)) {
                item.setXmmc(goodsName.replace(simpleGoodsName, ""));
            } else {
                // Otherwise the prefix is added to the display name, and Xmmc is kept.
                item.setHwhyslwfwmc(String.format("*%s*%s", item.getSpfwjc(), goodsName));
            }
        }
    }

    /**
     * Everything here depends on the openDeduction setting being the exact string "openDeduction".
     * Any other value sends no deduction list and leaves CezslxDm and Kce as they were.
     */
    private void setDedutionList(DynamicObject invoice,ElectInvoiceUploadRequest issueInvoice) {

        // 未开启扣除配置时不传扣除列表
        String openDeduction = ImcConfigUtil.getValue("bdm_lqpt", "openDeduction");
        // The config check comes before the red-invoice handling, so with deductions off a red
        // invoice also keeps the CezslxDm chosen from its own taxedtype.
        if (!"openDeduction".equals(openDeduction)) {
            issueInvoice.setCekcList(null);
            return;
        }


        // Red invoices never send a list. Instead they take the deduction type and amount from the
        // original blue invoice, loaded by code and number.
        if (issueInvoice.getHjje().compareTo(BigDecimal.ZERO) < 0) {
            //红票不传扣除列表
            issueInvoice.setCekcList(null);
            // 从原蓝票取扣除额和差额征税类型
            DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    String.join(",", "deduction", "taxedtype"),
                    InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"),
                            invoice.getString("originalinvoiceno")).toArray());
            // If the blue invoice cannot be found, the earlier CezslxDm and Kce are kept.
            if (blueInvoice == null) {
                return;
            }
            String taxedType = blueInvoice.getString("taxedtype");
            if (TaxedTypeEnum.all_e_deduction_full.getValue().equals(taxedType)
                    || TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType)) {
                // CezslxDm receives the blue invoice's raw taxedtype value, replacing the code
                // chosen in buildIssueInvoide.
                issueInvoice.setCezslxDm(taxedType);

                // 首行扣除额取原蓝票扣除额的负数
                ElectInvoiceUploadItem item = issueInvoice.getFpmxList().get(0);
                // The blue deduction is rounded half up before it is negated. For example, 100.005
                // becomes 100.01 and then -100.01. This overwrites any Kce set on the first line
                // earlier.
                item.setKce(blueInvoice.getBigDecimal("deduction").setScale(2, RoundingMode.HALF_UP).negate());
            } else {
                // A blue invoice without deduction clears the type for the red one too.
                issueInvoice.setCezslxDm("");
            }
            return;
        }

        // For blue invoices, a list is sent only when CezslxDm equals the partial-deduction enum
        // value.
        if (!TaxedTypeEnum.all_e_deduction.getValue().equals(issueInvoice.getCezslxDm())) {
            //非部分扣除时不传扣除列表
            issueInvoice.setCekcList(null);
            return;
        }


        // Each deduction row becomes one list entry, numbered 1-based in order, with its invoice
        // date formatted by DateUtils' default pattern.
        DynamicObjectCollection deductions = invoice.getDynamicObjectCollection("deductions");
        List<ElectInvoiceUpladDeducItem> deductionList = new ArrayList<>(deductions.size());

        for (int i = 0; i < deductions.size(); i++) {
            DynamicObject deductionItem = deductions.get(i);

            ElectInvoiceUpladDeducItem deductionRequest = DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUpladDeducItem.class, deductionItem);
            deductionRequest.setXh(i + 1);
            deductionRequest.setKjrq(DateUtils.format(deductionItem.getDate("invoicedate")));

            // Only Pzlx "01" entries take Fphm from etaxinvoiceno. Other entries keep the mapped
            // value.
            if ("01".equals(deductionRequest.getPzlx())) {
                deductionRequest.setFphm(deductionItem.getString("etaxinvoiceno"));
            }

            deductionList.add(deductionRequest);
        }

        issueInvoice.setCekcList(deductionList);
    }

    /**
     * 判断是否需要显示购方或销售方银行地址电话信息
     */
    private void setShowBankInfo(DynamicObject invoice,ElectInvoiceUploadRequest issueInvoice) {
        // Only sim_vatinvoice entities set these flags. For other entity types the request flags
        // stay unset and the bill is not touched.
        boolean isInvoice = "sim_vatinvoice".equals(invoice.getDataEntityType().getName());
        boolean showBuyerBank,showSalerBank,showBuyerAddressTel,showSalerAddressTel;
        if (!isInvoice){
            return;
        }
        //是否增加购方银行帐号标签
        showBuyerBank = StringUtils.isNotEmpty(invoice.getString("showbuyerbank"))
                        ? AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showbuyerbank"))
                        : SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")), "showbuyerbank");
        // The result is written as Y or N to both the bill and the request, so the bill keeps the
        // value actually sent.
        if (showBuyerBank){
            invoice.set("showbuyerbank","Y");
            issueInvoice.setSfzsgmfyhzhbq("Y");
        }else {
            invoice.set("showbuyerbank","N");
            issueInvoice.setSfzsgmfyhzhbq("N");
        }
        //是否增加销售方银行帐号标签
        showSalerBank = StringUtils.isNotEmpty(invoice.getString("showsalerbank"))
                        ? AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showsalerbank"))
                        : SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")), "showsalerbank");
        if (showSalerBank){
            invoice.set("showsalerbank","Y");
            issueInvoice.setSfzsxsfyhzhbq("Y");
        }else {
            invoice.set("showsalerbank","N");
            issueInvoice.setSfzsxsfyhzhbq("N");
        }
        //是否增加购方地址电话标签
        showBuyerAddressTel = StringUtils.isNotEmpty(invoice.getString("showbuyeraddresstel"))
                        ? AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showbuyeraddresstel"))
                        :SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")), "showbuyeraddresstel");
        if (showBuyerAddressTel){
            invoice.set("showbuyeraddresstel","Y");
            issueInvoice.setSfzsgmfdzdhbq("Y");
        }else {
            invoice.set("showbuyeraddresstel","N");
            issueInvoice.setSfzsgmfdzdhbq("N");
        }

        //是否增加销售方地址电话标签
        showSalerAddressTel = StringUtils.isNotEmpty(invoice.getString("showsaleraddresstel"))
                        ? AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showsaleraddresstel"))
                        : SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")), "showsaleraddresstel");
        if (showSalerAddressTel){
            invoice.set("showsaleraddresstel","Y");
            issueInvoice.setSfzsxsfdzdhbq("Y");
        }else {
            invoice.set("showsaleraddresstel","N");
            issueInvoice.setSfzsxsfdzdhbq("N");
        }
    }

    /**
     * Selects the request subclass from specialtype, and buildSpecialType later casts to the same
     * subclass. Unlisted types, including "00" and blank ones, map to the base request.
     */
    private ElectInvoiceUploadRequest getIssueInvoice(DynamicObject invoice) {
        String specialType = invoice.getString("specialtype");
        switch (specialType) {
            case "E03":
                // 建筑服务字段
                return  DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadBuildRequest.class,invoice);
            // The old lease request is used only when lease_version is not "1" and the current
            // date is before a fixed cut-over date. Setting lease_version to "1" always selects
            // the new form.
            case "E06":
                // 不动产经营租赁
                if (!"1".equals(ImcConfigUtil.getValue("bdm_lqpt", "lease_version"))
                  && DateUtils.compare(new Date(), DateUtils.stringToDate("2025-03-01")) < 0) {
                    // 旧版不动产经营租赁
                    return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadEstateLeaseOldRequest.class, invoice);
                }
                // 新版不动产经营租赁
                return  DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadEstateLeaseRequest.class,invoice);
            case "E05":
                // 不动产销售字段
                return  DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadEstateSaleRequest.class,invoice);
            case "E04":
                // 货物运输字段
                return  DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadFreightRequest.class,invoice);
            case "E01":
                // 成品油字段
                return  DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadOilRequest.class,invoice);
            case "E18":
                // 烟草制品字段
                return  DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadTobaccoRequest.class,invoice);
            // The purchase request marks the seller as a natural person and clears the buyer flag
            // that setBuyerPerson would otherwise set.
            case "02": {
                // 农产品收购字段
                ElectInvoiceUploadPurchaseRequest request = DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadPurchaseRequest.class, invoice);
                request.setXsfzrrbz("Y");
                request.setGmfzrrbz(null);
                // Only blue purchase invoices need the seller's nationality. Red ones skip the
                // lookup.
                if (IssueType.BLUE_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
                    DynamicObject nation = invoice.getDynamicObject("nation");
                    if (null == nation) {
                        String cardType = invoice.getString("cardtype");
                        String buyerTaxNo = invoice.getString("buyertaxno");
                        // With no nation on the bill, one is derived from cardtype and buyertaxno.
                        // If that also fails, issuing stops.
                        nation = InvoiceUtils.getNation(cardType, buyerTaxNo);
                        if (null == nation) {
                            throw new KDBizException(ResManager.loadKDString("收购票销售方自然人国籍（地区）信息必填","AllEleLqIssueInvoiceImpl_16","imc-sim-common",new Object[]{}));
                        }
                    }
                    // The nation's number field is what the upload carries.
                    request.setXsfzrrgjDm(nation.getString("number"));
                }

                return  request;
            }
            case "E07":
                // 车船税字段
                return  DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadVehicleVesselRequest.class,invoice);
            case "E09":
                // 旅客运输字段
                return  DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadTravellerTransportationRequest.class,invoice);
            case "E12":
                // 农产品销售字段
                return  DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadFarmProduceSaleRequest.class,invoice);
            case "E02":
                // 稀土字段
                return  DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadRareEarthRequest.class,invoice);
            default:
                // 普通发票字段
                return  DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadRequest.class,invoice);
        }
    }

    /**
     * 农产品收购发票  购销方交换
     */
    private void reverseBuyer(ElectInvoiceUploadRequest invoice) {
        // The buyer values are held in locals first, because the first six setters overwrite them.
        // Name, tax number, address, phone, bank and account are exchanged.
        String buyerName = invoice.getGmfmc();
        String buyerTaxNo = invoice.getGmfnsrsbh();
        String buyerAddr = invoice.getGmfdz();
        String buyerTel = invoice.getGmfdh();
        String buyerBank = invoice.getGmfkhh();
        String buyerBankNumber = invoice.getGmfzh();

        invoice.setGmfmc(invoice.getXsfmc());
        invoice.setGmfnsrsbh(invoice.getXsfnsrsbh());
        invoice.setGmfdz(invoice.getXsfdz());
        invoice.setGmfdh(invoice.getXsfdh());
        invoice.setGmfkhh(invoice.getXsfkhh());
        invoice.setGmfzh(invoice.getXsfzh());

        invoice.setXsfmc(buyerName);
        invoice.setXsfnsrsbh(buyerTaxNo);
        invoice.setXsfdz(buyerAddr);
        invoice.setXsfdh(buyerTel);
        invoice.setXsfkhh(buyerBank);
        invoice.setXsfzh(buyerBankNumber);
    }

    /**
     * Converts tdys to its lq code first, so the switch below reads the raw specialtype from the
     * bill instead. Shared values are worked out once before the switch: the address, its split
     * into province and city, the cross-city flag and the certificate number.
     */
    private void buildSpecialType(DynamicObject invoice, ElectInvoiceUploadRequest issueInvoice) {
        // 将特定要素类型转为乐企的特定要素编码
        issueInvoice.setTdys(InvoiceSpecialType.InvoiceSpecialTypeEnum.getLqCodeBySpecialType(issueInvoice.getTdys()));

        // 特定业务，需要提取地址,详细地址、省市、区县
        DynamicObject simpleAddressObj = invoice.getDynamicObject("simpleaddress");
        // The address is the simpleaddress name followed by detailaddress. Without a
        // simpleaddress, both address and detailAddress are empty.
        String address = simpleAddressObj == null ? "" : simpleAddressObj.getString("name") + invoice.getString("detailaddress");
        Map<String, String> adrressMap = AllEleLqAddressSplitUtil.split(address);
        log.info("详细地址{}提取省市为{}", address, JSONObject.toJSONString(adrressMap));
        String provinceName = adrressMap.get("province"), cityName = adrressMap.get("city");
        String detailAddress = simpleAddressObj == null ? "" : invoice.getString("detailaddress");
        // kdsbz is "Y" only when crosscitysign is exactly "1".
        String kdsbz = "1".equals(invoice.getString("crosscitysign")) ? "Y" : "N";
        // 产权证书编号，为空时填“无”
        String cqzsbh = StringUtils.isBlank(invoice.getString("estateid")) ? "无" : invoice.getString("estateid");
        // The first line receives the address and unit values that apply per invoice.
        ElectInvoiceUploadItem firstItem = issueInvoice.getFpmxList().get(0);

        String specialType = invoice.getString("specialtype");
        switch (specialType) {
            case "E03":
                // 建筑服务信息构建
                ElecInvoiceUploadBuildInfo build = new ElecInvoiceUploadBuildInfo();
                build.setKdsbz(kdsbz);
                build.setTdzzsxmbh(invoice.getString("landtaxno"));
                // A non-cross-city building sends an empty cross-city number even if the bill
                // holds one.
                if ("N".equals(kdsbz)) {
                    // 配置为非跨市后，不需要再补跨市项目编号
                    build.setKqysssxbyglbh("");
                } else {
                    build.setKqysssxbyglbh(invoice.getString("crosscitytaxverifyno"));
                }
                ((ElectInvoiceUploadBuildRequest) issueInvoice).setJzfwtdys(build);
                // The first line carries the full combined address and the building name.
                firstItem.setJzfwfsd(address);
                firstItem.setJzxmmc(invoice.getString("buildingname"));
                break;
            case "E05":
                // 不动产销售
                buildSpecialTypeEsateSale(invoice,
                        issueInvoice, firstItem, address, provinceName, cityName, detailAddress, kdsbz, cqzsbh);
                break;
            case "E06":
                // 不动产经营租赁
                buildSpecialTypeEsateLease(invoice,
                        issueInvoice, firstItem, address, provinceName, cityName, detailAddress, kdsbz, cqzsbh);
                break;
            case "E04":
                // 货物运输
                DynamicObjectCollection freights = invoice.getDynamicObjectCollection("freights");
                // Freight rows are numbered 1-based in bill order.
                List<ElecInvoiceUploadFreight> freightList = new ArrayList<>(freights.size());
                for (int i = 0; i < freights.size(); i++) {
                    DynamicObject freight = freights.get(i);
                    ElecInvoiceUploadFreight elecInvoiceUploadFreight = DynamicObjectUtil.dynamicObject2Bean(ElecInvoiceUploadFreight.class, freight);
                    elecInvoiceUploadFreight.setYsmxxh(i + 1);
                    freightList.add(elecInvoiceUploadFreight);
                }
                ((ElectInvoiceUploadFreightRequest) issueInvoice).setYsmxList(freightList);
                break;
            case "02":
                // 农产品收购
                reverseBuyer(issueInvoice);
                // Swapping buyer and seller here is why issue requests the number under the
                // purchaser tax number for this type.
                issueInvoice.setSgfplxDm("01");
                break;
            case "E07":
                // 车船税
                ElecInvoiceUploadVehicleVessel vehicleVessel = new ElecInvoiceUploadVehicleVessel();
                // The whole vessel collection is folded into one element.
                DynamicObjectCollection vehicleVesselCollection = invoice.getDynamicObjectCollection("vehichevesselships");
                createVehicleVesselMethod(vehicleVessel, vehicleVesselCollection);
                ((ElectInvoiceUploadVehicleVesselRequest)issueInvoice).setDsccstdys(vehicleVessel);
                break;
            case "E09":
                // 旅客运输
                DynamicObjectCollection travelers = invoice.getDynamicObjectCollection("travelers");
                // Each traveller row is numbered 1-based, and its travel date is formatted as
                // yyyy-MM-dd.
                List<ElecInvoiceUploadTravellerTransportation> travellerTransportationList = new ArrayList<>(travelers.size());
                for (int i = 0; i < travelers.size(); i++) {
                    ElecInvoiceUploadTravellerTransportation travellerTransportation =
                            DynamicObjectUtil.dynamicObject2Bean(ElecInvoiceUploadTravellerTransportation.class, travelers.get(i));
                    travellerTransportation.setChuxrq(DateUtils.format(travelers.get(i).getDate("traveldate"), "yyyy-MM-dd"));
                    travellerTransportation.setCxrxh(i + 1);
                    travellerTransportationList.add(travellerTransportation);
                }
                ((ElectInvoiceUploadTravellerTransportationRequest) issueInvoice).setCxrxxList(travellerTransportationList);
                break;
            default:
                break;
        }
    }

    /**
     * Every row writes into the same element, so with several rows the values from the last row
     * remain. An empty or null collection leaves the element with no values set.
     */
    private void createVehicleVesselMethod(ElecInvoiceUploadVehicleVessel vehicleVessel, DynamicObjectCollection vehicleVesselCollection) {
        if (CollectionUtils.isNotEmpty(vehicleVesselCollection)) {
            // The three amounts are rounded half up to two places, and a null amount would throw
            // when setScale is called on it.
            for (DynamicObject dynamicObject : vehicleVesselCollection) {
                // 保险单号
                vehicleVessel.setBxdh(dynamicObject.getString("policyno"));
                // 车牌照、船舶登记号
                vehicleVessel.setCphcbdjh(dynamicObject.getString("shipsno"));
                // 税款所属期
                vehicleVessel.setSkssq(dynamicObject.getString("perioddate"));
                // 车船税金额
                vehicleVessel.setDsccsje(dynamicObject.getBigDecimal("vehiclevesselamount").setScale(2,RoundingMode.HALF_UP));
                // 滞纳金
                vehicleVessel.setZnj(dynamicObject.getBigDecimal("vehiclelateamount").setScale(2, RoundingMode.HALF_UP));
                // 合计金额
                vehicleVessel.setJehj((dynamicObject.getBigDecimal("vehicletotalamount")).setScale(2, RoundingMode.HALF_UP));
                // 车架号
                vehicleVessel.setCjh(dynamicObject.getString("vehiclecode"));
            }
        }
    }

    /**
     * 电话或账号为空时，从地址或开户行中拆分出来
     */
    private static void replaceAddrAndBank(ElectInvoiceUploadRequest issueInvoice) {
        // Each of the four pairs is handled on its own. A blank phone is split out of the address
        // text, and a blank account is split out of the bank text. The cleaned address or bank
        // name replaces the original. Fields that are already filled are left as they are.
        if (StringUtils.isBlank(issueInvoice.getXsfdh())) {
            Pair<String, String> salerAddressAndTel = AddressSplitHelper.splitAddressAndTel(issueInvoice.getXsfdz());
            issueInvoice.setXsfdz(salerAddressAndTel.getKey());
            issueInvoice.setXsfdh(salerAddressAndTel.getValue());
        }

        if (StringUtils.isBlank(issueInvoice.getXsfzh())) {
            Pair<String, String> salerBankAndName = AddressSplitHelper.splitBankAndName(issueInvoice.getXsfkhh());
            issueInvoice.setXsfkhh(salerBankAndName.getKey());
            issueInvoice.setXsfzh(salerBankAndName.getValue());
        }

        if (StringUtils.isBlank(issueInvoice.getGmfdh())) {
            Pair<String, String> buyerAddressAndTel = AddressSplitHelper.splitAddressAndTel(issueInvoice.getGmfdz());
            issueInvoice.setGmfdz(buyerAddressAndTel.getKey());
            issueInvoice.setGmfdh(buyerAddressAndTel.getValue());
        }

        if (StringUtils.isBlank(issueInvoice.getGmfzh())) {
            Pair<String, String> buyerBankAndName = AddressSplitHelper.splitBankAndName(issueInvoice.getGmfkhh());
            issueInvoice.setGmfkhh(buyerBankAndName.getKey());
            issueInvoice.setGmfzh(buyerBankAndName.getValue());
        }
    }

    /**
     * Keys are normalised through stripTrailingZeros and toPlainString because BigDecimal.equals
     * depends on scale. With this, 0.130 and 0.13 share the key 0.13. When two rows have the same
     * rate, the first one is kept.
     */
    private Map<BigDecimal, DynamicObject> availableTaxRate(String taxNo) {
        DynamicObjectCollection availableTaxRateList = QueryServiceHelper.query("bdm_lqpt_sl",
                "slzsl, cszt, yxqq, yxqz, tyrq",
                new QFilter("nsrsbh", "=", taxNo).toArray());
        return availableTaxRateList.stream().collect(Collectors.toMap(k -> new BigDecimal(k.getBigDecimal("slzsl")
                        .stripTrailingZeros()
                        .toPlainString()),
                v -> v, (v1, v2) -> v1));
    }

    private void checkTaxRate(Map<BigDecimal, DynamicObject> taxRateMap, DynamicObject item, int index, Date today) {
        // checkTaxRate normalises the line's rate the same way, so the map lookup matches
        // regardless of the scale stored on the line.
        String taxRateStr = item.getString("taxrate");
        if (StringUtils.isBlank(taxRateStr)) {
            throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税率：【%2$s】不能为空","AllEleLqIssueInvoiceImpl_3","imc-sim-common",new Object[]{}),
                    index + 1, taxRateStr));
        }
        // For example, "0.060" becomes 0.06, which matches a cached 0.06.
        BigDecimal taxRate = new BigDecimal(new BigDecimal(taxRateStr).stripTrailingZeros().toPlainString());
        // A rate equal to TaxRate.ONE_PERCENT skips every check below, even when it is missing
        // from the cache.
        if (taxRate.compareTo(TaxRate.ONE_PERCENT.getNumValue()) != 0) {
            DynamicObject taxRateObj = taxRateMap.get(taxRate);
            if (taxRateObj == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税率：【%2$s】不可用","AllEleLqIssueInvoiceImpl_4","imc-sim-common",new Object[]{}),
                        index + 1, taxRate));
            }
            // A cszt of "1" marks the rate as stopped, and the check fails before any dates are
            // read.
            if ("1".equals(taxRateObj.getString("cszt"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税率：【%2$s】已停用","AllEleLqIssueInvoiceImpl_5","imc-sim-common",new Object[]{}),
                        index + 1, taxRate));
            }
            Date startTime = taxRateObj.getDate("yxqq");
            Date endTime = taxRateObj.getDate("yxqz");
            Date disableTime = taxRateObj.getDate("tyrq");
            // The rate fails if it starts after today, or if its end date or stop date is before
            // today. A date equal to today's start passes, and null dates are ignored.
            if ((startTime != null && startTime.after(today))
                    || (endTime != null && endTime.before(today))
                    || (disableTime != null && disableTime.before(today))) {
                throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税率：【%2$s】不在有效期内，无法开票","AllEleLqIssueInvoiceImpl_6","imc-sim-common",new Object[]{}),
                        index + 1, taxRate));
            }
        }
    }

    private Map<String, DynamicObject> availableTaxCode(DynamicObjectCollection items) {
        // One query covers all distinct goods codes on the bill, so a repeated code is looked up
        // once. Blank codes are added as well.
        Set<String> taxCodeSet = new HashSet<>(items.size());
        for (DynamicObject item : items) {
            taxCodeSet.add(item.getString("goodscode"));
        }
        DynamicObjectCollection taxCodeList = QueryServiceHelper.query("bdm_lqpt_spbm",
                "number, sfhzx, qyrq, tyrq, tdyslxdm",
                new QFilter("number", "in", taxCodeSet).toArray());
        // When the same code number appears in several rows, the first one is kept.
        return taxCodeList.stream().collect(Collectors.toMap(k -> k.getString("number"), v -> v, (v1, v2) -> v1));
    }

    private void checkTaxCode(DynamicObject invoice, Map<String, DynamicObject> taxCodeMap, DynamicObject item, int index, Date today) {
        String taxCode = item.getString("goodscode");
        // A line with no tax code is allowed only when its goods name contains the sales-list
        // marker text.
        if (StringUtils.isBlank(taxCode) && item.getString("goodsname").contains("详见销货清单")) {
            return;
        }
        DynamicObject taxCodeObj = taxCodeMap.get(taxCode);
        if (taxCodeObj == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税收分类编码：【%2$s】不存在","AllEleLqIssueInvoiceImpl_7","imc-sim-common",new Object[]{}),
                    index + 1, taxCode));
        }
        // Codes flagged as summary items, with sfhzx "Y", cannot be issued.
        if ("Y".equals(taxCodeObj.getString("sfhzx"))) {
            throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税收分类编码：【%2$s】为汇总项，无法开票","AllEleLqIssueInvoiceImpl_8","imc-sim-common",new Object[]{}),
                    index + 1, taxCode));
        }
        Date enableTime = taxCodeObj.getDate("qyrq");
        Date disableTime = taxCodeObj.getDate("tyrq");
        // The code is invalid if it is enabled after today or stopped before today. Null dates are
        // not checked.
        if ((enableTime != null && enableTime.after(today))
                || (disableTime != null && disableTime.before(today))) {
            throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税收分类编码：【%2$s】不在有效期内，无法开票","AllEleLqIssueInvoiceImpl_9","imc-sim-common",new Object[]{}),
                    index + 1, taxCode));
        }

        String specialType = invoice.getString("specialtype");
        // 02-农产品收购发票，传入的税收分类编码特定要素标签归类必须为“11”，属于农产品的要素标签
        if ("02".equals(specialType)) {
            // Purchase invoices accept only codes whose tdyslxdm is "11". The message reports the
            // value actually found.
            String tdyslxdm = taxCodeObj.getString("tdyslxdm");
            if (!"11".equals(tdyslxdm)) {
                throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税收分类编码：【%2$s】有误，开具农产品收购发票时，只能使用特定要素标签归类为“11（农产品）”的税收分类编码，当前税收分类编码特定要素标签分类为【%3$s】","AllEleLqIssueInvoiceImpl_10", "imc-sim-common",new Object[]{}),
                        index + 1, taxCode, tdyslxdm));
            }
        }
    }

    /**
     * Red invoices take estate rows, the co-buyer flag and co-buyers from the blue invoice when it
     * is found. With no rows, one row is built from the header fields. The rows are then converted
     * into numbered elements, the co-buyer list is set, units are spread across the lines, and the
     * bill is marked as version "1".
     */
    private static void buildSpecialTypeEsateSale(DynamicObject invoice, ElectInvoiceUploadRequest issueInvoice, ElectInvoiceUploadItem firstItem, String address, String provinceName, String cityName, String detailAddress, String kdsbz, String cqzsbh) {
        DynamicObjectCollection estatesales = invoice.getDynamicObjectCollection("estatesales");
        String coBuyerFlag = invoice.getString("cobuyerflag");
        DynamicObjectCollection cobuyers = invoice.getDynamicObjectCollection("cobuyers");
        // 如果是红票需要从原蓝票取地址等下面的基本数据
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                    InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno")).toArray());
            if (blueInvoice != null) {
                estatesales = blueInvoice.getDynamicObjectCollection("estatesales");
                coBuyerFlag = blueInvoice.getString("cobuyerflag");
                cobuyers = blueInvoice.getDynamicObjectCollection("cobuyers");
            }
        }

        // 商品和服务单位
        firstItem.setDw(invoice.getString("areaunit"));

        // The new row is added to the collection itself, so it stays on the bill object, or on the
        // loaded blue invoice in the red case.
        if (CollectionUtils.isEmpty(estatesales)) {
            DynamicObject dynamicObject = estatesales.addNew();
            dynamicObject.set("saleestatecode", invoice.getString("estatecode"));
            dynamicObject.set("onlinecontracteno", "");
            // A red invoice stores only the combined address, while a blue one stores province,
            // city and detail address separately.
            if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
                // 从原蓝票提取,无法提取省市，仅提取详细地址
                dynamicObject.set("saledetailaddress", address);
            } else {
                dynamicObject.set("saleprincename", provinceName);
                dynamicObject.set("salecityname", cityName);
                dynamicObject.set("saledetailaddress", detailAddress);
            }
            dynamicObject.set("salelandtaxno", invoice.getString("landtaxno"));
            dynamicObject.set("salecrosscitysign", kdsbz);
            dynamicObject.set("assessmenttaxamount", invoice.getBigDecimal("approvedprice"));
            dynamicObject.set("actualtotalamount", invoice.getBigDecimal("actualturnover"));
            dynamicObject.set("saleestateid", cqzsbh);
        }

        List<ElecInvoiceUploadEstateSaleNew> estateSales = new ArrayList<>(estatesales.size());
        for (int i = 0; i < estatesales.size(); i++) {
            ElecInvoiceUploadEstateSaleNew estateSaleNew = DynamicObjectUtil.dynamicObject2Bean(ElecInvoiceUploadEstateSaleNew.class, estatesales.get(i));
            // Cross-city sign "1" becomes "Y" and "0" becomes "N". Any other value keeps what the
            // bean mapping produced.
            if ("1".equals(estatesales.get(i).getString("salecrosscitysign"))) {
                estateSaleNew.setKdsbz("Y");
            }
            if ("0".equals(estatesales.get(i).getString("salecrosscitysign"))) {
                estateSaleNew.setKdsbz("N");
            }
            // Zero or null assessed and actual amounts are sent as null, not as 0.
            if (MathUtils.isNullOrZero(estateSaleNew.getHdjsjg())) {
                estateSaleNew.setHdjsjg(null);
            }
            if (MathUtils.isNullOrZero(estateSaleNew.getSjcjhsje())) {
                estateSaleNew.setSjcjhsje(null);
            }
            estateSaleNew.setXh(i + 1);
            estateSales.add(estateSaleNew);
        }

        // Only cobuyerflag "1" sends "Y" with the co-buyer list. Otherwise "N" is sent and the
        // list is cleared.
        if (StringUtils.isNotEmpty(coBuyerFlag) && "1".equals(coBuyerFlag)) {
            // 多方共同购买
            ((ElectInvoiceUploadEstateSaleRequest) issueInvoice).setDfgtgmbz("Y");
            List<ElecInvoiceUploadEstateSaleCoPurchaser> coPurchasers = new ArrayList<>(cobuyers.size());
            for (int i = 0; i < cobuyers.size(); i++) {
                ElecInvoiceUploadEstateSaleCoPurchaser coPurchaser = DynamicObjectUtil.dynamicObject2Bean(ElecInvoiceUploadEstateSaleCoPurchaser.class, cobuyers.get(i));
                coPurchasers.add(coPurchaser);
            }
            ((ElectInvoiceUploadEstateSaleRequest) issueInvoice).setGtgmfList(coPurchasers);
        } else {
            ((ElectInvoiceUploadEstateSaleRequest) issueInvoice).setDfgtgmbz("N");
            ((ElectInvoiceUploadEstateSaleRequest) issueInvoice).setGtgmfList(null);
        }

        // 非折扣行的商品和服务单位依次取对应要素的单位
        List<ElectInvoiceUploadItem> items = issueInvoice.getFpmxList();
        // The k-th line whose Fphxz is not "01" takes the unit of the k-th estate row, if that
        // unit is non-empty. There must be at least as many rows as such lines, or get throws
        // IndexOutOfBoundsException.
        int estateXh = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!"01".equals(items.get(i).getFphxz())) {
                if (StringUtils.isNotEmpty(estatesales.get(estateXh).getString("saleunit"))) {
                    items.get(i).setDw(estatesales.get(estateXh).getString("saleunit"));
                }
                estateXh++;
            }
        }
        ((ElectInvoiceUploadEstateSaleRequest) issueInvoice).setBdcxstdys(estateSales);
        // 设置版本号为1，标记为新版要素
        invoice.set("lqversion", "1");
    }

    /**
     * Red invoices take the version from the blue invoice and can copy its rows onto the bill.
     * With no rows, one is built from the header fields. Each row becomes a numbered lease element
     * with its period, cross-city flag, certificate and plate list. Units are spread across the
     * lines, and the bill is marked as version "1".
     */
    private static void buildSpecialTypeEsateLease(DynamicObject invoice, ElectInvoiceUploadRequest issueInvoice, ElectInvoiceUploadItem firstItem, String address, String provinceName, String cityName, String detailAddress, String kdsbz, String cqzsbh) {
        DynamicObjectCollection estateLeases = invoice.getDynamicObjectCollection("estatesales");
        DynamicObjectCollection invoiceItems = invoice.getDynamicObjectCollection("items");
        String lqVersion =  invoice.getString("lqversion");
        // Date patterns are keyed by line index. A line with the listed goods code uses minutes
        // precision, and every other line uses days. Estate row i later uses the pattern of line
        // i.
        Map<Integer, String> dateFormat = Maps.newHashMapWithExpectedSize(invoiceItems.size());
        for (int i = 0; i < invoiceItems.size(); i++) {
            if ("3040502020200000000".equals(invoiceItems.get(i).getString("goodscode"))) {
                dateFormat.put(i, "yyyy-MM-dd HH:mm");
            } else {
                dateFormat.put(i, "yyyy-MM-dd");
            }
        }
        // 如果是红票需要从原蓝票取地址等下面的基本数据
        if  (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                    InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno")).toArray());
            if (blueInvoice != null) {
                // The blue invoice's lqversion replaces the bill's. An empty value later switches
                // rows to address-only output.
                lqVersion =  blueInvoice.getString("lqversion");
                // 判断当前单据类型(通过动态实体类型判断)
                boolean isInvoice = "sim_vatinvoice".equals(invoice.getDataEntityType().getName());
                // Rows are copied only for a sim_vatinvoice bill that has none of its own.
                // estateLeases then points at the blue collection, while nine fields per row are
                // added to the red bill's own collection.
                if (CollectionUtils.isEmpty(estateLeases) && isInvoice) {
                    estateLeases = blueInvoice.getDynamicObjectCollection("estatesales");
                    DynamicObjectCollection redEstateLeases = invoice.getDynamicObjectCollection("estatesales");
                    //把原蓝票的租赁要素复制到红票上
                    for (int i = 0; i < estateLeases.size(); i++) {
                        DynamicObject dynamicObject = redEstateLeases.addNew();
                        dynamicObject.set("saleestateid",estateLeases.get(i).get("saleestateid"));
                        dynamicObject.set("saleprincename",estateLeases.get(i).get("saleprincename"));
                        dynamicObject.set("salecityname",estateLeases.get(i).get("salecityname"));
                        dynamicObject.set("saledetailaddress",estateLeases.get(i).get("saledetailaddress"));
                        dynamicObject.set("salecrosscitysign",estateLeases.get(i).get("salecrosscitysign"));
                        dynamicObject.set("saleunit",estateLeases.get(i).get("saleunit"));
                        dynamicObject.set("leasestartdate",estateLeases.get(i).get("leasestartdate"));
                        dynamicObject.set("leaseenddate",estateLeases.get(i).get("leaseenddate"));
                        dynamicObject.set("carbrandno",estateLeases.get(i).get("carbrandno"));
                    }
                }
            }
        }

        // A row is built from the header only when no rows were found on the bill or copied from
        // the blue invoice.
        if (CollectionUtils.isEmpty(estateLeases)) {
            DynamicObject leaseDynamicObject = estateLeases.addNew();
            leaseDynamicObject.set("saleestateid", invoice.getString("estatecode"));

            // As in the sale case, a red invoice stores only the combined address.
            if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
                // 从原蓝票提取,无法提取省市，仅提取详细地址
                leaseDynamicObject.set("saledetailaddress", address);
            } else {
                leaseDynamicObject.set("saleprincename", provinceName);
                leaseDynamicObject.set("salecityname", cityName);
                leaseDynamicObject.set("saledetailaddress", detailAddress);
            }
            leaseDynamicObject.set("salecrosscitysign", kdsbz);
            leaseDynamicObject.set("saleestateid", cqzsbh);
            leaseDynamicObject.set("saleunit", invoice.getString("areaunit"));
            leaseDynamicObject.set("leasestartdate", invoice.getDate("startleasedate"));
            leaseDynamicObject.set("leaseenddate", invoice.getDate("endleasedate"));
        }
        // 商品和服务单位
        firstItem.setDw(estateLeases.get(0).getString("saleunit"));

        // Before this loop, the first line's unit is taken from the first row's saleunit.
        List<ElectInvoiceUploadEstateLease> lqEstateLeases = new ArrayList<>(estateLeases.size());
        for (int i = 0; i < estateLeases.size(); i++) {
            ElectInvoiceUploadEstateLease estateLease = DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadEstateLease.class, estateLeases.get(i));
            // 无版本号的红票只传详细地址
            if (StringUtils.isEmpty(lqVersion) && invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
                // A red invoice whose blue version is empty sends only the combined header
                // address. All other cases send the row's province, city and detail address.
                estateLease.setBdczldzXxdz(address);
            } else {
                estateLease.setBdczldzS(estateLeases.get(i).getString("saleprincename"));
                estateLease.setBdczldzS1(estateLeases.get(i).getString("salecityname"));
                estateLease.setBdczldzXxdz(estateLeases.get(i).getString("saledetailaddress"));
            }
            // The lease period is the start and end dates in the row's pattern, joined by a single
            // space. For example, the day pattern gives "yyyy-MM-dd yyyy-MM-dd".
            estateLease.setZlqqz(DateUtils.format(estateLeases.get(i).getDate("leasestartdate"),dateFormat.get(i))
                    + " " +DateUtils.format(estateLeases.get(i).getDate("leaseenddate"),dateFormat.get(i)));
            // Only a sign of exactly "1" counts as cross-city.
            estateLease.setKdsbz("1".equals(estateLeases.get(i).getString("salecrosscitysign"))
                    ? "Y" : "N");
            // A blank certificate number is sent as "无".
            estateLease.setCqzsbh(StringUtils.isBlank(estateLeases.get(i).getString("saleestateid")) ? "无"
                    : estateLeases.get(i).getString("saleestateid"));
            if (StringUtils.isEmpty(estateLeases.get(i).getString("carbrandno"))) {
                estateLease.setCph(null);
            } else {
                // Plate numbers are split on commas into a list, so "A1,B2" gives two entries. An
                // empty value sends null.
                List<String> cphes = new ArrayList<>(Arrays.asList(estateLeases.get(i).getString("carbrandno").split(",")));
                estateLease.setCph(cphes);
            }
            estateLease.setXh(i + 1);
            lqEstateLeases.add(estateLease);
        }
        ((ElectInvoiceUploadEstateLeaseRequest) issueInvoice).setBdcjyzltdys(lqEstateLeases);

        // 非折扣行的商品和服务单位依次取对应要素的单位
        List<ElectInvoiceUploadItem> items = issueInvoice.getFpmxList();
        // The k-th line whose Fphxz is not "01" takes the unit of the k-th lease row, if it is
        // non-empty. There must be at least as many rows as such lines.
        int leaseXh = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!"01".equals(items.get(i).getFphxz())) {
                if (StringUtils.isNotEmpty(estateLeases.get(leaseXh).getString("saleunit"))) {
                    items.get(i).setDw(estateLeases.get(leaseXh).getString("saleunit"));
                }
                leaseXh++;
            }
        }
        // 设置版本号为1，标记为新版要素
        invoice.set("lqversion", "1");
    }
}
