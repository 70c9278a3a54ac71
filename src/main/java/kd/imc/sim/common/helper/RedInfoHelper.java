/*
 * Creates, submits, downloads and checks red-letter information records (entity sim_red_info) and
 * converts them to and from invoices. Blue invoices and form input become unsaved records: the
 * header is copied, discount rows are merged and amounts are negated. Serial numbers come from
 * generateRedInfoSerialNo, which locks per machine number and waits about a second. Submit and
 * revoke methods send one record through a channel, write the reply onto it and add it to a
 * success list or an OperationResult, without saving. Downloads are paged, mapped to Resp93007
 * beans and matched against stored records in parallel tasks under a distributed lock; the check
 * methods throw on the first mismatch.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.ComponentInterfaceTypeEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.dto.ComponentRequest;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.dto.SaleAddrAndPayeeDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseListDTO;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.helper.DrawerStrategyHelper;
import kd.imc.bdm.common.helper.EquipmentHelper;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.helper.UnitTestHelper;
import kd.imc.bdm.common.helper.cache.TaxClassCodeCheckHelper;
import kd.imc.bdm.common.helper.invoice.RemarkTemplateHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.ModelUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.RandomString;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.dto.ComponentTaxCodeDTO;
import kd.imc.sim.common.dto.allele.AllEleRedConfirmBillUploadResponseDTO;
import kd.imc.sim.common.dto.allele.redinfo.AllEleRedInfoDownLoadRequestDTO;
import kd.imc.sim.common.dto.allele.redinfo.AllEleRedInfoDownLoadResponseDTO;
import kd.imc.sim.common.dto.redinfo.ComponentRedInfoDTO;
import kd.imc.sim.common.dto.redinfo.ComponentRedInfoItemDTO;
import kd.imc.sim.common.dto.redinfo.RedInfoApplyRequestDTO;
import kd.imc.sim.common.dto.redinfo.RedInfoApplyResponseDTO;
import kd.imc.sim.common.dto.redinfo.RedInfoDownloadRequestDTO;
import kd.imc.sim.common.dto.redinfo.RedInfoDownloadResponseDTO;
import kd.imc.sim.common.dto.redinfo.RedInfoRevokeRequestDTO;
import kd.imc.sim.common.helper.cache.InvoiceTitleCacheHelper;
import kd.imc.sim.common.helper.issueinvoice.PriceHelper;
import kd.imc.sim.common.model.invoice.IssueTypeEnum;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.model.redinfo.Resp93007;
import kd.imc.sim.common.model.redinfo.Resp93007Fyxm;
import kd.imc.sim.common.model.redinfo.Resp93007Hzxxb;
import kd.imc.sim.common.utils.BuyerNameCampareUtil;
import kd.imc.sim.common.utils.MathUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A holder of static helpers with no per-call state. The only static fields are the logger, the
 * field-key constant and an immutable formatter, so the worker tasks of the download conversions
 * can call these methods concurrently.
 */
public class RedInfoHelper {

    private static final Log log = LogFactory.getLog(RedInfoHelper.class);
    /**
     * Field key for the invoice type. It is used on red info records, on invoices and when reading
     * form models.
     */
    public static final String INVOICETYPE ="invoicetype";

    /**
     * Copies header fields of a blue invoice into the open form model. issuetime and jqbh are
     * written only when present, so a blank value never clears one already on the form. Buyer and
     * seller names also go into the page cache as plain strings. Each address is written twice,
     * into the field and into its text twin.
     */
    public static void fillInOriginalInvoice(AbstractFormPlugin formPlugin, DynamicObject vatInvoice) {
        Date issueTime = vatInvoice.getDate("issuetime");
        if (issueTime != null) {
            formPlugin.getView().getModel().setValue("originalissuetime", issueTime);
        }
        formPlugin.getView().getModel().setValue("originaldeduction", vatInvoice.get("deduction"));
        formPlugin.getView().getModel().setValue(INVOICETYPE, vatInvoice.get(INVOICETYPE));
        formPlugin.getView().getModel().setValue("buyername", vatInvoice.get("buyername"));
        formPlugin.getPageCache().put("buyername", vatInvoice.getString("buyername"));
        formPlugin.getView().getModel().setValue("buyertaxno", vatInvoice.get("buyertaxno"));
        formPlugin.getView().getModel().setValue("buyeraddr", vatInvoice.get("buyeraddr"));
        formPlugin.getView().getModel().setValue("buyeraddrtext", vatInvoice.get("buyeraddr"));
        formPlugin.getView().getModel().setValue("buyerbank", vatInvoice.get("buyerbank"));
        formPlugin.getView().getModel().setValue("salername", vatInvoice.get("salername"));
        formPlugin.getPageCache().put("salername", vatInvoice.getString("salername"));
        formPlugin.getView().getModel().setValue("salertaxno", vatInvoice.get("salertaxno"));
        formPlugin.getView().getModel().setValue("saleraddr", vatInvoice.get("saleraddr"));
        formPlugin.getView().getModel().setValue("saleraddrtext", vatInvoice.get("saleraddr"));
        formPlugin.getView().getModel().setValue("salerbank", vatInvoice.get("salerbank"));
        formPlugin.getView().getModel().setValue("inventorymark", vatInvoice.get("inventorymark"));
        String jqbh = vatInvoice.getString("jqbh");
        if (StringUtils.isNotBlank(jqbh)) {
            formPlugin.getView().getModel().setValue("jqbh", jqbh);
        }
    }

    /**
     * Builds red item rows from a blue invoice's items. A fresh, unsaved sim_vatinvoice only
     * supplies an empty items collection of the right entity type. handlerItems fills it and
     * handleData then negates each row. Example: a blue row with amount 80 and num 2 becomes
     * amount -80 and num -2, while unitprice keeps its value.
     */
    public static DynamicObjectCollection convertItemsBlueToRed(DynamicObject obj) {
        DynamicObject redDynamicObject = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        DynamicObjectCollection newList = redDynamicObject.getDynamicObjectCollection("items");

        handlerItems(obj,newList);

        newList.forEach(RedInfoHelper::handleData);
        return newList;
    }

    /**
     * Chooses how blue items are copied. Deduction-taxed invoices accept one row, which is copied
     * unchanged, or exactly two rows, which must be a rowtype "2" row followed by a rowtype "1"
     * row and are merged by createItem. Three or more rows, or two rows in any other order, throw
     * the same error. Every other taxedtype goes straight to createItem.
     */
    private static void handlerItems(DynamicObject dynamicObject,DynamicObjectCollection newList){
        DynamicObjectCollection detailList = dynamicObject.getDynamicObjectCollection("items");
        if(TaxedTypeEnum.deduction.getValue().equals(dynamicObject.getString("taxedtype"))) {
            //差额征税明细
            if (detailList.size()>2) {
                //明细错误
                throw new KDBizException(ResManager.loadKDString("蓝票数据错误，差额征税只允许一行明细", "RedInfoHelper_0", "imc-sim-common"));
                }else{
                //只有一行时直接复制
                if(detailList.size()==1){
                    DynamicObject obj = newList.addNew();
                    // A single deduction row is copied as it is, without the rowtype filtering
                    // that createItem applies.
                    DynamicObjectUtil.copyDynamicObject(detailList.get(0),obj);
                }else{
                    // With two rows, only the order "2" then "1" passes; "1" then "2", or two "0"
                    // rows, raise the same error as three rows.
                    if("2".equals(detailList.get(0).getString("rowtype"))){
                        if(!"1".equals(detailList.get(1).getString("rowtype"))){
                            throw new KDBizException(ResManager.loadKDString("蓝票数据错误，差额征税只允许一行明细", "RedInfoHelper_0", "imc-sim-common"));
                        }
                    }else {
                        throw new KDBizException(ResManager.loadKDString("蓝票数据错误，差额征税只允许一行明细", "RedInfoHelper_0", "imc-sim-common"));
                    }
                    createItem(detailList,newList);
                }
            }
        }else {
            createItem(detailList,newList);
        }
    }

    /**
     * Copies rows of rowtype "0" and "2" into newList and drops every other rowtype, including "1"
     * rows, which are only read through the row before them. A "2" row always reads the row at
     * i+1, so such a row must not be the last one. A pair whose amounts cancel out adds no row.
     * Otherwise amount, taxamount and tax of the pair are summed into a single row of rowtype "0".
     */
    private static void createItem(DynamicObjectCollection detailList, DynamicObjectCollection newList) {
        for(int i = 0; i < detailList.size(); ++i) {
            DynamicObject detail = detailList.get(i);
            String rowType = detail.getString("rowtype");
            if ("0".equals(rowType) || "2".equals(rowType)) {
                if ("2".equals(rowType)) {
                    DynamicObject discountRow=detailList.get(i+1);
                    BigDecimal discountAmount=discountRow.getBigDecimal("amount");
                    BigDecimal amount=detail.getBigDecimal("amount");
                    //折扣行金额与被折扣行金额绝对值相同，折抵后为0，跳过本行
                    if(discountAmount.abs().compareTo(amount.abs())==0){
                        continue;
                    }
                }

                DynamicObject newObj = newList.addNew();
                DynamicObjectUtil.copyDynamicObject(detail, newObj);
                //被折扣行与下一行的折扣行合并为一条数据
                if ("2".equals(rowType)) {
                    DynamicObject zkDetail = detailList.get(i + 1);
                    //两笔金额做相加
                    BigDecimal amount=detail.getBigDecimal("amount").add(zkDetail.getBigDecimal("amount"));
                    // Taxamount and tax are summed the same way as amount. Example: amount 100
                    // with a following row of -20 gives 80, and tax 13 with -2.6 gives 10.4.
                    BigDecimal taxamount = detail.getBigDecimal("taxamount").add(zkDetail.getBigDecimal("taxamount"));
                    BigDecimal taxMount =  detail.getBigDecimal("tax").add(zkDetail.getBigDecimal("tax"));
                    newObj.set("amount",amount);
                    newObj.set("taxamount",taxamount);
                    newObj.set("tax",taxMount);
                    //合并后清空数量和单价
                    newObj.set("num",null);
                    newObj.set("unitprice",null);
                    newObj.set("taxunitprice",null);
                    // The merged row gets rowtype "0", the value createItem copies without looking
                    // at a next row.
                    newObj.set("rowtype","0");
                }
            }

        }

    }

    /**
     * Negates in place every decimal property of the row except id, unitprice and taxunitprice.
     * Amounts, tax and quantity flip sign while unit prices keep theirs. Example: amount 80, tax
     * 10.4, num 2 and unitprice 40 become -80, -10.4, -2 and 40. Calling it twice on one row
     * restores the original values.
     */
    public static void handleData(DynamicObject obj) {
        DataEntityPropertyCollection properties = obj.getDynamicObjectType().getProperties();

        for (IDataEntityProperty property : properties) {
            if (!"id".equals(property.getName()) && !"unitprice".equals(property.getName()) && !"taxunitprice".equals(property.getName()) && property instanceof DecimalProp) {
                obj.set(property.getName(), obj.getBigDecimal(property.getName()).negate());
            }
        }

    }

    /**
     * Builds a new, unsaved sim_red_info record from the form model and the item JSON edited on
     * the page. The form's jqbh and terminal number are first checked against the seller tax
     * number of org. An empty array throws. Each JSON row is validated, summed and turned into an
     * item. The header totals and the main tax rate come from the rows, and buildRedInfoMainData
     * then fills the remaining header fields from the model.
     */
    public static DynamicObject buildInvoiceDynamicObject(AbstractFormPlugin formPlugin, String itemJsonArray, Object org) {
        DynamicObject dynamicObject = ModelUtil.getModelValue2DynamicObject("sim_red_info", formPlugin);
        //校验机器编号与终端号
        SaleInfo saleInfo = TaxUtils.getSaleInfoByOrg(DynamicObjectUtil.getDynamicObjectLongValue(org));
        EquipmentHelper.checkTerminalNo((String) formPlugin.getView().getModel().getValue("jqbh"), saleInfo.getSaleTaxNo(), (String) formPlugin.getView().getModel().getValue("terminalno"));

        JSONArray json = JSONObject.parseArray(itemJsonArray);
        if (json.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("发票明细不存在", "RedInfoHelper_1", "imc-sim-common"));
        }

        BigDecimal totalje = BigDecimal.ZERO;
        BigDecimal totalse = BigDecimal.ZERO;
        DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("items");
        // Holds the distinct non-blank tax rates as text; the set only decides whether a single
        // main rate exists.
        Set<String> taxRates = new HashSet<>(json.size());

        for(int i = 0; i < json.size(); ++i) {
            DynamicObject item = items.addNew();
            JSONObject obj = json.getJSONObject(i);
            String xmje = obj.getString("xmje");
            String se = obj.getString("se");
            // Amount must be present and numeric, and tax must be numeric. The row number in each
            // message is one-based, so the first JSON element is reported as row 1.
            if (StringUtils.isEmpty(xmje)) {
                throw new MsgException(String.format(ResManager.loadKDString("第%d行明细金额不能为0", "RedInfoHelper_2", "imc-sim-common"), i + 1));
            }

            if (!BigDecimalUtil.isNumber(xmje)) {
                throw new MsgException(String.format(ResManager.loadKDString("第%d行明细金额填写错误", "RedInfoHelper_3", "imc-sim-common"), i + 1));
            }

            if (!BigDecimalUtil.isNumber(se)) {
                throw new MsgException(String.format(ResManager.loadKDString("第%d行明细税额填写错误", "RedInfoHelper_4", "imc-sim-common"), i + 1));
            }

            // Totals are summed from the raw strings. Example: rows with xmje 100 and 50 and se 13
            // and 6.5 give totalje 150, totalse 19.5 and totalamount 169.5.
            totalje = totalje.add(new BigDecimal(xmje));
            totalse = totalse.add(new BigDecimal(se));
            buildItemData(i, item, obj);
            String slv = obj.getString("sl");
            if (StringUtils.isNotBlank(slv)) {
                taxRates.add(slv);
            }
        }

        // maintaxrate is set only when all non-blank rates are the same text: "0.13" twice gives
        // "0.13", while "0.13" and "0.06" give null. Rates are compared as strings, so "0.13" and
        // "0.130" count as two rates.
        dynamicObject.set("maintaxrate", taxRates.size() == 1 ?taxRates.toArray()[0] : null);
        dynamicObject.set("invoiceamount", totalje);
        dynamicObject.set("totaltax", totalse);
        dynamicObject.set("totalamount", totalje.add(totalse));
        buildRedInfoMainData(formPlugin, dynamicObject);
        return dynamicObject;
    }

    /**
     * Maps one JSON row onto an item; seq is the zero-based index. An slText of "0.00Z1", "0.00Z2"
     * or "0.00Z0" sets taxpremark 1 with the zerotaxmark and zzstsgl text shown below. "0.00Z3"
     * sets zerotaxmark 3 but leaves taxpremark 0 and zzstsgl empty. taxflag is always "0". tax is
     * stored from the se string, not from a parsed number.
     */
    private static void buildItemData(int i, DynamicObject itemDynamicObject, JSONObject obj) {
        itemDynamicObject.set("seq", i);
        itemDynamicObject.set("goodsname", obj.getString("xmmc"));
        itemDynamicObject.set("goodscode", obj.getString("spbm"));
        itemDynamicObject.set("specification", obj.getString("ggxh"));
        itemDynamicObject.set("unit", obj.getString("xmdw"));
        itemDynamicObject.set("num", obj.getBigDecimal("xmsl"));
        itemDynamicObject.set("unitprice", obj.getBigDecimal("xmdj"));
        itemDynamicObject.set("taxunitprice", obj.getBigDecimal("xmdjhs"));
        itemDynamicObject.set("amount", obj.getBigDecimal("xmje"));
        itemDynamicObject.set("taxamount", obj.getBigDecimal("xmjehs"));
        itemDynamicObject.set("tax", obj.getString("se"));
        itemDynamicObject.set("taxpremark", 0);
        itemDynamicObject.set("zzstsgl", "");
        if ("0.00Z1".equals(obj.getString("slText"))) {
            itemDynamicObject.set("taxpremark", 1);
            itemDynamicObject.set("zerotaxmark", 1);
            itemDynamicObject.set("zzstsgl", "免税");
        } else if ("0.00Z2".equals(obj.getString("slText"))) {
            itemDynamicObject.set("taxpremark", 1);
            itemDynamicObject.set("zerotaxmark", 2);
            itemDynamicObject.set("zzstsgl", "不征税");
        } else if ("0.00Z0".equals(obj.getString("slText"))) {
            itemDynamicObject.set("taxpremark", 1);
            itemDynamicObject.set("zerotaxmark", 1);
            itemDynamicObject.set("zzstsgl", "出口退税");
        } else if ("0.00Z3".equals(obj.getString("slText"))) {
            itemDynamicObject.set("taxpremark", 0);
            itemDynamicObject.set("zerotaxmark", 3);
        }

        // Runs after the slText branches, so an explicit zzstsgl in the row replaces the text they
        // chose. For example, "0.00Z2" with zzstsgl "X" ends with zzstsgl "X" and taxpremark 1.
        if (!StringUtils.isEmpty(obj.getString("zzstsgl"))) {
            itemDynamicObject.set("taxpremark", 1);
            itemDynamicObject.set("zzstsgl", obj.getString("zzstsgl"));
        }

        itemDynamicObject.set("taxflag", "0");
        itemDynamicObject.set("simplegoodsname", obj.getString("spmc"));
        itemDynamicObject.set("taxrate", obj.get("sl"));
        itemDynamicObject.set("rowtype", obj.getString("xmlx"));
        itemDynamicObject.set("billsourceid", obj.get("billsourceid"));
    }

    /**
     * Copies header fields from the form model onto the record and sets status "1" and createtime
     * to now. applytaxno is then read from the record's own salertaxno when the applicant is the
     * seller, otherwise from buyertaxno. Those tax numbers are not set in this method, so they
     * must already be on the record.
     */
    private static void buildRedInfoMainData(AbstractFormPlugin formPlugin, DynamicObject dynamicObject) {
        dynamicObject.set("buyername", formPlugin.getView().getModel().getValue("buyername"));
        dynamicObject.set("salername", formPlugin.getView().getModel().getValue("salername"));
        dynamicObject.set("org", formPlugin.getView().getModel().getValue("org"));
        dynamicObject.set("applicant", formPlugin.getView().getModel().getValue("applicant"));
        dynamicObject.set("originalinvoicecode", formPlugin.getView().getModel().getValue("originalinvoicecode"));
        dynamicObject.set("originalinvoiceno", formPlugin.getView().getModel().getValue("originalinvoiceno"));
        dynamicObject.set("jqbh", formPlugin.getView().getModel().getValue("jqbh"));
        dynamicObject.set("terminalno", formPlugin.getView().getModel().getValue("terminalno"));
        dynamicObject.set("originalissuetime", formPlugin.getView().getModel().getValue("originalissuetime"));
        dynamicObject.set("originaldeduction", formPlugin.getView().getModel().getValue("originaldeduction"));
        dynamicObject.set(INVOICETYPE, formPlugin.getView().getModel().getValue(INVOICETYPE));
        dynamicObject.set("status", "1");
        dynamicObject.set("saleraddr", formPlugin.getView().getModel().getValue("saleraddr"));
        dynamicObject.set("buyeraddr", formPlugin.getView().getModel().getValue("buyeraddr"));
        dynamicObject.set("createtime", new Date());
        dynamicObject.set("inventorymark", formPlugin.getView().getModel().getValue("inventorymark"));
        if (RedInfoConstant.ApplicantEnum.SALER.getCode().equals(dynamicObject.getString("applicant"))) {
            dynamicObject.set("applytaxno", dynamicObject.getString("salertaxno"));
        } else {
            dynamicObject.set("applytaxno", dynamicObject.getString("buyertaxno"));
        }
    }

    /**
     * 对接报文上传红字信息表，需要销方上传，即申请方是销方
     *
     * @param successObjs
     * @param redInfo
     * @param operationResult
     */
    public static void submitBwServerRedInfo(List<DynamicObject> successObjs, DynamicObject redInfo, OperationResult operationResult) {
        // Only records whose applicant is the seller are sent. Any other applicant is reported
        // through operationResult and no request is made.
        if (!RedInfoConstant.ApplicantEnum.SALER.getCode().equals(redInfo.getString("applicant"))) {
            operationResult.addErrorInfo(buildValidationErrorInfo(redInfo, ResManager.loadKDString("只支持销方申请的红字信息表上传操作", "RedInfoHelper_5", "imc-sim-common")));
            return;
        } else {
            // On success only the two dates are written; infocode and status stay as they were.
            // The record is added to successObjs and nothing is saved here.
            MsgResponse msgResponse = BwServerInvoiceHelper.redInfoUpload(redInfo);
            if (ErrorType.SUCCESS.getCode().equals(msgResponse.getErrorCode())) {
                redInfo.set("taxbureauaudittime", new Date());
                redInfo.set("submitdate", new Date());
                successObjs.add(redInfo);
            } else {
                // A failure is logged and reported through operationResult with infoserialno and
                // the channel's error message.
                if (log.isInfoEnabled()) {
                    log.info(String.format("上传红字信息表返回,信息表流水号是[%s], 返回描述:[%s]", redInfo.getString("infoserialno"), msgResponse.getErrorMsg()));
                }
                operationResult.addErrorInfo(buildValidationErrorInfo(redInfo, String.format(ResManager.loadKDString("流水号%1$s上传失败，%2$s", "RedInfoHelper_6", "imc-sim-common"), redInfo.getString("infoserialno"), msgResponse.getErrorMsg())));
            }
        }
    }

    /**
     * 对接联云上传红字信息表
     *
     * @param successObjs
     * @param redInfo
     * @param operationResult
     */
    public static void submitLyServerRedInfo(List<DynamicObject> successObjs, DynamicObject redInfo, OperationResult operationResult) {
        // Sends the record through LyServerInvoiceHelper. On success the returned JSON must parse.
        // infocode, infostatus and the ztms text are taken from it, and status becomes "3" when
        // RedInfoConstant.isAuditSuccess accepts infostatus, otherwise "2". A failure goes to
        // operationResult and leaves the record out of successObjs.
        MsgResponse msgResponse = LyServerInvoiceHelper.redInfoUpload(redInfo);
        if (ErrorType.SUCCESS.getCode().equals(msgResponse.getErrorCode())) {
            JSONObject retJson = JSONObject.parseObject(msgResponse.getRespData());
            log.info("提交联云返回数据:{}",retJson.toJSONString());
            redInfo.set("taxbureauaudittime", new Date());
            redInfo.set("submitdate", new Date());
            redInfo.set("infocode", retJson.getString("infocode"));
            redInfo.set("infostatus", retJson.getString("infostatus"));
            if(RedInfoConstant.isAuditSuccess(retJson.getString("infostatus"))) {
                redInfo.set("status", "3");
            } else{
                redInfo.set("status", "2");
            }
            redInfo.set("statusdescribe",retJson.getString("ztms"));
            successObjs.add(redInfo);
        } else {
            if (log.isInfoEnabled()) {
                log.info(String.format("上传红字信息表返回,信息表流水号是[%s], 返回描述:[%s]", redInfo.getString("infoserialno"), msgResponse.getErrorMsg()));
            }
            operationResult.addErrorInfo(buildValidationErrorInfo(redInfo, String.format(ResManager.loadKDString("流水号%1$s上传失败，%2$s", "RedInfoHelper_6", "imc-sim-common"), redInfo.getString("infoserialno"), msgResponse.getErrorMsg())));
        }
    }

    public static void submitHostModeRedInfo(List<DynamicObject> successObj, DynamicObject redInfo, OperationResult operationResult) {

        // The request carries the seller tax number, jqbh, a new thirdserialno per call, the
        // applicant's tax number, the invoice type, and the record serialised as a one-element
        // list.
        JSONObject invoiceJson = new JSONObject();
        invoiceJson.put("salertaxno", redInfo.getString("salertaxno"));
        invoiceJson.put("jqbh", redInfo.getString("jqbh"));
        invoiceJson.put("thirdserialno", UUID.next());
        String applicant = redInfo.getString("applicant");
        // Picks applytaxno the same way as buildRedInfoMainData: salertaxno for a seller
        // applicant, buyertaxno otherwise.
        invoiceJson.put("applytaxno", redInfo.getString(RedInfoConstant.ApplicantEnum.SALER.getCode()
                .equals(applicant)?"salertaxno":"buyertaxno"));
        invoiceJson.put(INVOICETYPE, redInfo.getString(INVOICETYPE));
        invoiceJson.put("redInfoList", SerializationUtils.toJsonString(Collections.singletonList(redInfo)));

        MsgResponse msgResponse = HostModeInvoiceHelper.redInfoUpload(invoiceJson);
        if(ErrorType.SUCCESS.getCode().equals(msgResponse.getErrorCode())) {
            // A successful reply is an array. Only entries whose reqbillno equals the record's
            // infoserialno update the record. A reply with no matching entry leaves the record out
            // of both successObj and the error list.
            JSONArray responseJsonArray = JSON.parseArray(msgResponse.getRespData());
            for(int i = 0; i < responseJsonArray.size(); ++i) {
                JSONObject redInfoResponse = responseJsonArray.getJSONObject(i);
                if(redInfo.getString("infoserialno").equals(redInfoResponse.getString("reqbillno"))) {
                    redInfo.set("infocode", redInfoResponse.getString("resbillno"));
                    redInfo.set("infostatus", redInfoResponse.getString("statusdm"));
                    redInfo.set("taxbureauaudittime", new Date());
                    // statusmc defaults to "", so the contains and length checks below never see
                    // null.
                    String statusmc = (String)StringUtils.defaultIfEmpty(redInfoResponse.getString("statusmc"), "");
                    if(RedInfoConstant.isAuditSuccess(redInfoResponse.getString("statusdm"))) {
                        redInfo.set("status", "3");
                    } else if(statusmc.contains("重复上传")) {
                        redInfo.set("status", "3");
                        redInfo.set("infostatus", "TZD0000");
                    } else {
                        redInfo.set("status", "2");
                    }

                    // statusdescribe keeps at most 50 characters; a 70-character message keeps its
                    // first 50.
                    redInfo.set("statusdescribe", statusmc.length() > 50 ? statusmc.substring(0, 50) : statusmc);
                    successObj.add(redInfo);
                }
            }
        } else {
            operationResult.addErrorInfo(RedInfoHelper.buildValidationErrorInfo(redInfo, String.format(ResManager.loadKDString("上传失败，%s", "RedInfoHelper_7", "imc-sim-common"), msgResponse.getErrorMsg())));
        }

    }

    /**
     * Marks a record as accepted without contacting any server. It sets a generated infocode,
     * status "3", the audit time and infostatus "TZD0000". It neither saves the record nor adds it
     * to any list.
     */
    public static void submitVirtualRedInfo(DynamicObject redInfo) {
        redInfo.set("infocode", getVirtualInfoCode());
        redInfo.set("status", "3");
        redInfo.set("taxbureauaudittime", new Date());
        redInfo.set("infostatus", "TZD0000");
    }

    /**
     * Builds a 16-character code: 15 random characters from RandomString plus one check character.
     * The check character is the last digit of the sum of (char - 48) over those 15 characters;
     * for example, a sum of 67 appends "7". 16 is also the infocode length that checkRedInfo
     * demands.
     */
    private static String getVirtualInfoCode() {
        String infoCode = RandomString.nextString(15, true, true);
        char[] chars = infoCode.toCharArray();
        int sum = 0;

        for (char aChar : chars) {
            // 48 is the code of '0', so each digit character adds its own value to the sum.
            sum += aChar - 48;
        }

        String sumStr = String.valueOf(sum);
        return infoCode + sumStr.substring(sumStr.length() - 1);
    }

    /**
     * 上传红字信息表到控件
     *
     * @param successObj      上传成功记录返回
     * @param redInfo         信息表
     * @param isComponentBw   是否控件对接税局报文
     * @param operationResult 操作结果
     */
    public static void submitRedInfoToComponent(List<DynamicObject> successObj, DynamicObject redInfo, boolean isComponentBw, OperationResult operationResult) {
        // Builds the component request outside the try, then posts it inside (or fakes an accepted
        // reply in unit tests) and writes the outcome onto the record. Errcode "0001" is handled
        // like success, with the extra rules below. Exceptions raised inside the try become
        // errMsg. A non-blank errMsg sends the record to operationResult, otherwise it goes to
        // successObj.
        if (log.isInfoEnabled()) {
            log.info(String.format("开始上传红字信息表,信息表流水号是[%s]", redInfo.getString("infoserialno")));
        }

        // errMsg stays empty on every success path. At the end it alone decides between successObj
        // and operationResult.
        String errMsg = "";
        RedInfoApplyRequestDTO requestDTO = buildRedInfoComponentRequest(redInfo);
        ComponentRequest componentRequest = new ComponentRequest(ComponentInterfaceTypeEnum.APPLY_RED_INFO.getCzlx(), requestDTO, redInfo.getString("terminalno"));

        try {
            ComponentResponse<RedInfoApplyResponseDTO> componentResponse;
            // In unit tests a reply with a virtual code and "TZD0000" replaces the network call,
            // so tests take the success path.
            if (UnitTestHelper.isUnitTest()) {
                RedInfoApplyResponseDTO response = new RedInfoApplyResponseDTO();
                response.setHzxxbm(getVirtualInfoCode());
                response.setZtm("TZD0000");
                componentResponse = new ComponentResponse<>(ErrorType.SUCCESS.getCode(), "", 0, response, null);
            } else {
                componentResponse = ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl(redInfo.getString("jqbh")), JSON.toJSONString(componentRequest), RedInfoApplyResponseDTO.class);
            }
            //0001的提示为已上传，需要用户刷新
            if (componentResponse.isSucess() || "0001".equals(componentResponse.getErrcode())) {
                redInfo.set("infocode", componentResponse.getResponse().getHzxxbm());
                redInfo.set("taxbureauaudittime", new Date());
                // With isComponentBw the reply's ztm is not read. A returned code sets status "3",
                // "TZD0000" and the approved text; a blank code leaves status "2".
                if (isComponentBw) {
                    if (StringUtils.isNotBlank(componentResponse.getResponse().getHzxxbm())) {
                        redInfo.set("infostatus", "TZD0000");
                        redInfo.set("statusdescribe", "审核通过");
                        redInfo.set("status", "3");
                    } else {
                        redInfo.set("status", "2");
                    }
                } else {
                    // Otherwise status follows the returned ztm through isAuditSuccess, and ztm is
                    // stored as infostatus.
                    if (RedInfoConstant.isAuditSuccess(componentResponse.getResponse().getZtm())) {
                        redInfo.set("status", "3");
                    } else {
                        redInfo.set("status", "2");
                    }
                    redInfo.set("infostatus", componentResponse.getResponse().getZtm());
                    //处理已上传返回
                    if ("0001".equals(componentResponse.getErrcode())) {
                        // For "0001" a returned code still means accepted. Without a code the
                        // record is reported as failed, while the fields already written on it
                        // above remain on the object.
                        if (StringUtils.isNotBlank(componentResponse.getResponse().getHzxxbm())) {
                            redInfo.set("status", "3");
                            redInfo.set("infostatus", "TZD0000");
                            redInfo.set("statusdescribe", "审核通过");
                        } else {
                            errMsg = ResManager.loadKDString("红字信息表已上传，请按信息表编号下载更新数据。", "RedInfoHelper_8", "imc-sim-common");
                        }
                    }
                }
            } else {
                if (log.isInfoEnabled()) {
                    log.info(String.format("上传红字信息表返回,信息表流水号是[%s], 返回描述:[%s]", redInfo.getString("infoserialno"), componentResponse.getDescription()));
                }
                // A blank description is replaced by a retry message, so the reported reason is
                // never empty.
                if (StringUtils.isBlank(componentResponse.getDescription())) {
                    errMsg = ResManager.loadKDString("未收到组件返回结果，请稍后重试", "RedInfoHelper_9", "imc-sim-common");
                } else {
                    errMsg = componentResponse.getDescription();
                }
            }
        } catch (Exception e) {
            // An exception without a message falls back to toString, which at least names the
            // exception class.
            errMsg = StringUtils.isBlank(e.getMessage()) ? e.toString() : e.getMessage();
        }
        if (StringUtils.isNotBlank(errMsg)) {
            operationResult.addErrorInfo(buildValidationErrorInfo(redInfo, String.format(ResManager.loadKDString("流水号%1$s上传失败，%2$s", "RedInfoHelper_6", "imc-sim-common"), redInfo.getString("infoserialno"), errMsg)));
        } else {
            successObj.add(redInfo);
        }
    }

    /**
     * Maps the record onto the component request DTO and fixes values the mapping cannot supply.
     * It sets szlb "1", xxblx defaulting to "0", zsfs "0" unless a deduction applies, kpzl from
     * the invoice type with the paper special type as fallback, and both dates as yyyy-MM-dd.
     * Items are paired by index: the i-th DTO item gets the tax code of the i-th record item, so
     * both lists must share order and size.
     */
    private static RedInfoApplyRequestDTO buildRedInfoComponentRequest(DynamicObject redInfo) {
        RedInfoApplyRequestDTO requestDTO = DynamicObjectUtil.dynamicObject2Bean(RedInfoApplyRequestDTO.class, redInfo);
        requestDTO.setSzlb("1");
        if (StringUtils.isBlank(requestDTO.getXxblx())) {
            requestDTO.setXxblx("0");
        }

        requestDTO.setZsfs("0");
        String fpzl = InvoiceType.getTypeCodeHx(redInfo.getString(INVOICETYPE));
        requestDTO.setKpzl(StringUtils.isBlank(fpzl) ? InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCodeHx() : fpzl);
        requestDTO.setTkrq(DateUtils.format(redInfo.getDate("infodate"), "yyyy-MM-dd"));
        requestDTO.setKprq(DateUtils.format(redInfo.getDate("originalissuetime"), "yyyy-MM-dd"));
        DynamicObjectCollection items = redInfo.getDynamicObjectCollection("items");

        for (int i = 0; i < items.size(); ++i) {
            ComponentTaxCodeDTO taxCode = buildComponentTaxCode(items.get(i));
            // Rowtype "1" rows never get a deduction. The record's deduction is used first; when
            // it is null or zero, originaldeduction negated is tried. For example,
            // originaldeduction 50 gives -50, which is sent as kce "-50.00" with zsfs "2".
            if (!"1".equals(items.get(i).getString("rowtype"))) {
                BigDecimal deduction = redInfo.getBigDecimal("deduction");
                if (MathUtils.isNullOrZero(deduction)) {
                    deduction = redInfo.getBigDecimal("originaldeduction").negate();
                }

                //有扣除额时按差额征税处理
                if (!MathUtils.isNullOrZero(deduction)) {
                    taxCode.setKce(deduction.setScale(2, RoundingMode.HALF_UP).toString());
                    requestDTO.setZsfs("2");
                }
            }

            requestDTO.getItems().get(i).setTaxcode(taxCode);
            // With hsbz "1" the item's price and amount are replaced by tax-inclusive values.
            // taxunitprice 12.3456789012 is sent as "12.3456789" and 10.50000000 as "10.5". A null
            // or zero price is sent as "". taxamount 113.005 is sent as "113.01".
            if ("1".equals(requestDTO.getHsbz())) {
                //requestDTO中对应的xmdj和xmje也需要存放含税的值
                BigDecimal taxUnitPrice = items.get(i).getBigDecimal("taxunitprice");
                //存放的值不能变为科学计数法,当object转字符串时,保留小数点后8位(抹零)
                requestDTO.getItems().get(i).setXmdj(MathUtils.isNullOrZero(taxUnitPrice) ? "" : taxUnitPrice.setScale(8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                requestDTO.getItems().get(i).setXmje(items.get(i).getBigDecimal("taxamount").setScale(2, RoundingMode.HALF_UP).toString());
            }
        }

        // Any zero form, such as "0" or "0.00", is sent as "" for both xmdj and xmsl. A
        // non-numeric string here makes new BigDecimal throw.
        for (ComponentRedInfoItemDTO item : requestDTO.getItems()) {
            if (StringUtils.isBlank(item.getXmdj()) || MathUtils.isZero(new BigDecimal(item.getXmdj()))) {
                item.setXmdj("");
            }

            if (!StringUtils.isBlank(item.getXmsl()) && !MathUtils.isZero(new BigDecimal(item.getXmsl()))) {
                continue;
            }

            item.setXmsl("");
        }

        return requestDTO;
    }

    /**
     * Builds the tax code block of one item. ssyhzc comes from taxpremark ("0" when blank),
     * ssyhzcnr from zzstsgl, ssflbm from goodscode, and bmbb from the version of the matching tax
     * class code. kce, lslbs and qyzbm always end empty; buildRedInfoComponentRequest may set kce
     * afterwards. When goodscode is present but no tax class code is found, bmbb is left unset
     * rather than set to "".
     */
    public static ComponentTaxCodeDTO buildComponentTaxCode(DynamicObject dynamicObject) {
        ComponentTaxCodeDTO taxCode = new ComponentTaxCodeDTO();
        taxCode.setSsyhzc(dynamicObject.getString("taxpremark"));
        taxCode.setSsyhzcnr(dynamicObject.getString("zzstsgl"));
        taxCode.setSsflbm(dynamicObject.getString("goodscode"));
        taxCode.setQyzbm(dynamicObject.getString("goodscode"));
        if (StringUtils.isBlank(taxCode.getSsyhzc())) {
            taxCode.setSsyhzc("0");
        }

        if (StringUtils.isNotBlank(taxCode.getSsflbm())) {
            //取税收分类编码的版本号
            DynamicObject taxClassCode = TaxClassCodeCheckHelper.geTaxCode(taxCode.getSsflbm());
            if (taxClassCode != null) {
                taxCode.setBmbb(taxClassCode.getString("version") );
            }
        } else {
            taxCode.setBmbb("");
        }

        taxCode.setKce("");
        taxCode.setLslbs("");
        taxCode.setQyzbm("");
        return taxCode;
    }

    /**
     * 红字信息表撤销
     *
     * @param obj
     */
    public static void revokeRedInfo(DynamicObject obj) {
        // Gives the record a new infoserialno from generateRedInfoSerialNo, which waits about a
        // second. It clears infocode, infostatus and statusdescribe and sets status "1", the same
        // status buildRedInfoMainData gives new records. Nothing is saved here.
        obj.set("infoserialno", generateRedInfoSerialNo(obj.getString("jqbh")));
        obj.set("infocode", "");
        obj.set("status", "1");
        obj.set("infostatus", "");
        obj.set("statusdescribe", "");
    }

    /**
     * 组件撤销
     *
     * @param successObjs     撤销成功的红字信息表
     * @param obj             需要撤销的红字信息表
     * @param operationResult 撤销操作结果
     */
    public static void componentRevoke(List<DynamicObject> successObjs, DynamicObject obj,
                                       OperationResult operationResult) {
        // Revokes the record's infocode through the component, with an empty terminal number. On
        // success the record is reset by revokeRedInfo and added to successObjs. On failure the
        // component's description is reported together with the serial number the record had
        // before the call. Unit tests get an empty success reply without a network call.
        RedInfoRevokeRequestDTO request = new RedInfoRevokeRequestDTO(obj.getString(INVOICETYPE),
                obj.getString("infocode"));
        ComponentRequest componentRequest = new ComponentRequest(
                ComponentInterfaceTypeEnum.REVOKE_RED_INFO.getCzlx(), request, "");
        if (log.isInfoEnabled()) {
            log.info("红字信息表请求参数:{" + SerializationUtils.toJsonString(componentRequest) + "}");
        }
        // 调用组件接口
        ComponentResponse<RedInfoDownloadResponseDTO> response;
        if (UnitTestHelper.isUnitTest()) {
            response = new ComponentResponse<>(ErrorType.SUCCESS.getCode(), "", 0, null, null);
        } else {
            response = ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl(obj.getString("jqbh")),
                    JSON.toJSONString(componentRequest), RedInfoDownloadResponseDTO.class);
        }
        if (log.isInfoEnabled()) {
            log.info("红字信息表返回参数:{" + SerializationUtils.toJsonString(response) + "}");
        }
        if (response.isSucess()) {
            revokeRedInfo(obj);
            successObjs.add(obj);
        } else {
            operationResult.addErrorInfo(buildValidationErrorInfo(obj, String.format(ResManager.loadKDString("流水号%1$s税局撤销失败，%2$s", "RedInfoHelper_10", "imc-sim-common"),
                    obj.getString("infoserialno"), response.getDescription())));
        }
    }

    /**
     * Fills the descriptive labels of the form. The applicant text is always set. The blue invoice
     * text is set only when an original invoice code exists, with the deduction note in front when
     * isDeduction is true. Without an original code, both invoicecodetext and applyreason are
     * hidden.
     */
    public static void initDescribe(AbstractFormPlugin formPlugin, boolean isDeduction) {
        String applicant = (String) formPlugin.getView().getModel().getValue("applicant");
        String originalInvoiceCode = (String) formPlugin.getView().getModel().getValue("originalinvoicecode");
        String originalInvoiceNo = (String) formPlugin.getView().getModel().getValue("originalinvoiceno");
        ((Label) formPlugin.getControl("applicanttext")).setText(RedInfoConstant.ApplicantEnum.getDescribeByCode(applicant));
        if (StringUtils.isNotBlank(originalInvoiceCode)) {
            StringBuilder invoicecodetext = new StringBuilder();
            if (isDeduction) {
                invoicecodetext.append(ResManager.loadKDString("差额征税。", "RedInfoHelper_11", "imc-sim-common"));
            }

            invoicecodetext.append(MessageFormat.format(ResManager.loadKDString("对应蓝字专用发票代码:{0}号码:{1}", "RedInfoHelper_12", "imc-sim-common"), originalInvoiceCode, originalInvoiceNo));
            ((Label) formPlugin.getControl("invoicecodetext")).setText(invoicecodetext.toString());
        } else {
            formPlugin.getView().setVisible(false, new String[]{"invoicecodetext", "applyreason"});
        }
    }

    /**
     * Two-digit year through seconds, twelve digits in all. It forms the second half of every
     * serial number.
     */
    private static final DateTimeFormatter yyMMddHHmmss_EN = DateTimeFormatter.ofPattern("yyMMddHHmmss");


    /**
     * Public entry to serial generation, starting with retry count 0. The result has 24
     * characters: the last 12 characters of jqbh, or 12 random characters when jqbh is blank or
     * shorter than 12, followed by the timestamp.
     */
    public static String generateRedInfoSerialNo(String jqbh) {
        return generateRedInfoSerialNo(jqbh, 0);
    }

    private static String generateRedInfoSerialNo(String jqbh, int i) {
        // After five interrupted attempts the method gives up with an error.
        if (i == 5) {
            throw new KDBizException(ResManager.loadKDString("获取信息表流水号失败", "RedInfoHelper_13", "imc-sim-common"));
        }
        // 按机器编号加锁，并等待一秒，避免同一秒内生成相同流水号
        DLock lock = DLock.create(jqbh + "generateRedInfoSerialNo");

        try {
            lock.lock();
            // A 15-character jqbh keeps its last 12 characters. An 11-character one is replaced by
            // random text, so that prefix is not tied to the machine.
            if (StringUtils.isNotBlank(jqbh) && jqbh.length() >= 12) {
                jqbh = jqbh.substring(jqbh.length() - 12);
            } else {
                jqbh = RandomString.nextString(12, true, true);
            }
            try {
                // The sleep happens while the lock is held. The next caller for the same key can
                // only read the clock after this call releases the lock, so timestamps of
                // successive calls for one key are at least a second apart.
                Thread.sleep(1000L);
            } catch (Exception e) {
                // If the sleep is interrupted, the method recurses with the count raised. The
                // retry receives the already shortened or random jqbh, so it locks on that value
                // and keeps that prefix.
                if (i < 5) {
                    i++;
                    return generateRedInfoSerialNo(jqbh, i);
                }
            }
            return jqbh + LocalDateTime.now().format(yyMMddHHmmss_EN);
        } finally {
            if (lock != null) {
                lock.close();
            }
        }
    }

    /**
     * Completes one downloaded item so it holds both tax-exclusive and tax-inclusive figures. With
     * hsbz "1", je arrives tax-inclusive: je 113 and se 13 give jshj 113 and je 100. Otherwise je
     * 100 and se 13 give jshj 113. The missing unit price is then derived, from the other price
     * and 1 + sl (1.13 for sl "0.13") when there is no quantity, or from the matching total and
     * spsl when there is one.
     */
    private static void fillInTaxRedInfoDetail(Resp93007Fyxm xm, String hsbz) {
        if ("1".equals(hsbz)) {
            xm.setJshj(xm.getJe());
            xm.setJe(xm.getJshj().subtract(xm.getSe()));
        } else {
            xm.setJshj(xm.getJe().add(xm.getSe()));
        }

        // A null or zero spdj leaves the tax-inclusive price at 0 and spdj unchanged.
        if (MathUtils.isNullOrZero(xm.getSpdj())) {
            xm.setSphsdj(BigDecimal.ZERO);
        } else if ("1".equals(hsbz)) {
            xm.setSphsdj(xm.getSpdj());
            if (MathUtils.isNullOrZero(xm.getSpsl())) {
                // sl is a string; new BigDecimal throws if it is blank or not numeric.
                xm.setSpdj(PriceHelper.calcPriceOrNum(xm.getSphsdj(), BigDecimal.ONE.add(new BigDecimal(xm.getSl())), false));
            } else {
                xm.setSpdj(PriceHelper.calcPriceOrNum(xm.getJe(), xm.getSpsl(), false));
            }
        } else if (MathUtils.isNullOrZero(xm.getSpsl())) {
            xm.setSphsdj(PriceHelper.getValue(xm.getSpdj().multiply(BigDecimal.ONE.add(new BigDecimal(xm.getSl()))), false));
        } else {
            xm.setSphsdj(PriceHelper.calcPriceOrNum(xm.getJshj(), xm.getSpsl(), false));
        }

    }

    /**
     * Matches downloaded hzxxb records against stored red info. It returns them in up to two
     * groups, "save" for new records and "update" for existing ones, and saves nothing. A
     * distributed lock keyed by org and jqbh is tried with tryLock(100); if it is busy, or the
     * list is empty, an empty list comes back. One parallel task handles each record. A record
     * whose task throws is logged and appears in neither group.
     */
    public static List<Pair<String, List<DynamicObject>>> convertResp93007ToDynamicObject(List<Resp93007Hzxxb> hzxxbList,
                                                                                          long orgId, String jqbh) {

        // Org 42 with jqbh "X" gives the key "42_X"; other machines of the same org can download
        // at the same time.
        String lockKey = String.valueOf(orgId) + '_' + jqbh;
        //按组织和机器编号加锁，避免并发下载
        try (DLock lock = DLock.create(lockKey, "downloadRedConfirmLock")) {
            List<Pair<String, List<DynamicObject>>> pairList = new ArrayList<>();
            if (!lock.tryLock(100)) {
                return pairList;
            }
            if (CollectionUtils.isEmpty(hzxxbList)) {
                return pairList;
            }

            // Buyer titles of the org keyed by buyer name. They are read once and then only read
            // by the tasks.
            Map<String, DynamicObject> buyerAddrMap = InvoiceTitleCacheHelper.getInvoiceTitle(orgId);

            SaleInfo saleInfo = new SaleInfo();
            // Seller defaults come from the first record's xfsh only, so every new record gets
            // that seller's address and bank.
            saleInfo.setSaleTaxNo(hzxxbList.get(0).getXfsh());
            SaleAddrAndPayeeDTO addrAndPayee = TaxUtils.getDefaultAddrAndPayee(saleInfo);

            Long taxOrgId = getTaxOrgId(saleInfo.getSaleTaxNo());

            // Synchronized lists, because the tasks add to them concurrently.
            List<DynamicObject> existDynamicObjectList = Collections.synchronizedList(new ArrayList<>(hzxxbList.size()));
            List<DynamicObject> dynamicObjectList = Collections.synchronizedList(new ArrayList<>(hzxxbList.size()));

            ExecutorService executorService = ExecutorServiceHelper.newFixedExcecutorService();
            // One count per record. Each task counts down in finally, so await returns even when
            // tasks fail.
            CountDownLatch countdownlatch = new CountDownLatch(hzxxbList.size());
            // The caller's request context is captured here and set in each worker thread before
            // it queries data.
            RequestContext requestContext = RequestContext.get();
            String selectFields = PropertieUtil.getAllPropertiesSplitByComma("sim_red_info", true);
            // Cache from org id to seller tax number, used by getRedInfo. The initial capacity is
            // a quarter of the record count, e.g. 40 records give 10.
            Map<Long, String> orgSaleTaxNoMap = new HashMap<>(hzxxbList.size() >> 2);
            for (Resp93007Hzxxb xxb : hzxxbList) {
                Runnable runnable = () -> {
                    try {
                        RequestContext.copyAndSet(requestContext);
                        //先通过信息表编号查询
                        QFilter qFilter = new QFilter("infocode", "=", xxb.getXxbbh()).and("org", "=", orgId);
                        DynamicObject redInfo = BusinessDataServiceHelper.loadSingle("sim_red_info", selectFields, qFilter.toArray());
                        if (redInfo == null && StringUtils.isNotBlank(xxb.getSqdh()) && !xxb.getSqdh().startsWith("000000000000")) {
                            //再通过申请单号查询，并按所属组织的销方税号筛选
                            qFilter = new QFilter("infoserialno", "=", xxb.getSqdh());
                            DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info", selectFields, qFilter.toArray());
                            redInfo = getRedInfo(orgSaleTaxNoMap, redInfos);
                        }
                        if (redInfo == null) {
                            //不限组织按信息表编号查询
                            qFilter = new QFilter("infocode", "=", xxb.getXxbbh());
                            DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info", selectFields, qFilter.toArray());
                            redInfo = getRedInfo(orgSaleTaxNoMap, redInfos);
                        }
                        //不存在则新建信息表
                        if (redInfo == null) {
                            // A new record is filled from the bean, then with the download
                            // defaults, org and jqbh. setOrgInfoAndBuyerAddr may move org to the
                            // blue invoice's org. Status follows the xxbzt audit result: "3" when
                            // accepted, else "2".
                            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
                            DynamicObjectUtil.bean2DynamicObject(xxb, dynamicObject);
                            buildRedInfoDownloadMainData(dynamicObject, addrAndPayee, buyerAddrMap, xxb.getGfmc());
                            //设置组织
                            DynamicObject invoice = loadInvoiceByCodeAndNo(dynamicObject.getString("originalinvoicecode"),
                                    dynamicObject.getString("originalinvoiceno"));
                            String buyerName = xxb.getGfmc();
                            dynamicObject.set("org", orgId);
                            dynamicObject.set("jqbh", jqbh);
                            setOrgInfoAndBuyerAddr(orgId, dynamicObject, invoice, buyerName);
                            if (RedInfoConstant.isAuditSuccess(xxb.getXxbzt())) {
                                dynamicObject.set("status", "3");
                            } else {
                                dynamicObject.set("status", "2");
                            }
                            dynamicObject.set("taxorg", taxOrgId);
                            dynamicObjectList.add(dynamicObject);
                            DrawerStrategyHelper.setOtherObjDrawers(dynamicObject);
                        } else {
                            //来源为6时按税局数据更新明细和金额
                            if ("6".equals(redInfo.getString("infosource"))) {
                                setBillAddInfo2Bill(redInfo, xxb);
                            }
                            //如果已红冲，不需要处理再次更新
                            if (!"4".equals(redInfo.getString("status"))) {
                                redInfo.set("infostatus", xxb.getXxbzt());
                                redInfo.set("statusdescribe", xxb.getZtms());
                                redInfo.set("infocode", xxb.getXxbbh());
                                if (RedInfoConstant.isAuditSuccess(xxb.getXxbzt())) {
                                    redInfo.set("status", "3");
                                } else {
                                    redInfo.set("status", "2");
                                }
                            }
                            existDynamicObjectList.add(redInfo);
                        }
                    } catch (Exception e) {
                        log.error(String.format("信息表编号%s下载失败", xxb.getXxbbh()), e);
                    } finally {
                        countdownlatch.countDown();
                    }
                };
                executorService.execute(runnable);
            }
            try {
                // The pool is shut down after every task has counted down. An interruption while
                // waiting becomes a KDBizException.
                countdownlatch.await();
                executorService.shutdown();
            } catch (Exception e) {
                throw new KDBizException(e.toString());
            }
            // Groups are added only when non-empty, so the result holds zero, one or two pairs,
            // with "save" before "update".
            if (!CollectionUtils.isEmpty(dynamicObjectList)) {
                pairList.add(Pair.of("save", dynamicObjectList));
            }

            if (!CollectionUtils.isEmpty(existDynamicObjectList)) {
                pairList.add(Pair.of("update", existDynamicObjectList));
            }
            return pairList;
        }
    }

    /**
     * 用税局返回的数据替换信息表的明细和金额
     *
     * @param redInfo 红字信息表单据
     * @param xxb     税局获取红字信息表
     */
    private static void setBillAddInfo2Bill(DynamicObject redInfo, Resp93007Hzxxb xxb) {
        // Replaces the record's items and totals with the downloaded values. The old item rows are
        // deleted from the database at once, before the record itself is saved. New items come
        // from a temporary sim_red_info filled from the bean. infosource becomes "5" and
        // infoserialno takes sqdh. Every sim_bill_inv_relation pointing at this record gets
        // pushtype "-1" and is saved here.
        DynamicObjectCollection collection = redInfo.getDynamicObjectCollection("items");
        DeleteServiceHelper.delete(collection.getDynamicObjectType(), collection.stream().map(DataEntityBase::getPkValue).toArray());

        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
        DynamicObjectUtil.bean2DynamicObject(xxb, dynamicObject);
        redInfo.set("items", dynamicObject.get("items"));
        //其他金额和税额以税局为准
        redInfo.set("invoiceamount", xxb.getHjje());
        redInfo.set("totaltax", xxb.getHjse());
        // totalamount is the sum of the new totals, e.g. hjje -100 and hjse -13 give -113.
        redInfo.set("totalamount", redInfo.getBigDecimal("invoiceamount").add(redInfo.getBigDecimal("totaltax")));
        //更新信息表来源和流水号
        redInfo.set("infosource", "5");
        redInfo.set("infoserialno", xxb.getSqdh());

        //关联关系的推送类型置为-1
        QFilter relationFilter = new QFilter("tbillid", "=", redInfo.getPkValue())
                .and("ttable", "=", "sim_red_info");
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation", "pushtype", relationFilter.toArray());
        if (relations.length != 0) {
            for (DynamicObject relation : relations) {
                relation.set("pushtype", "-1");
            }
            ImcSaveServiceHelper.save(relations);
        }
    }

    /**
     * 按原蓝票设置开票组织，组织不同时设置买方地址和银行
     *
     * @param orgId          销方组织
     * @param redInfo        红字信息表
     * @param invoice        对应原始蓝字
     * @param buyerName      买方名称
     */
    private static void setOrgInfoAndBuyerAddr(long orgId, DynamicObject redInfo, DynamicObject invoice, String buyerName) {
        // With no blue invoice, or one whose orgid is 0, the record keeps the org the caller set.
        // Otherwise org becomes the invoice's org. When that differs from orgId, the buyer address
        // and bank are looked up among that org's titles and replace the values taken from the
        // download org.
        if (invoice == null) {
            return;
        }
        long invoiceOrgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        if (invoiceOrgId == 0) {
            return;
        }
        redInfo.set("org", invoiceOrgId);
        if (orgId != invoiceOrgId) {
            setBuyerAddrAndBank(redInfo, invoiceOrgId, buyerName);
        }
    }


    //返回销方税号与所属组织销方税号一致的信息表，组织的销方税号缓存在orgSaleTaxNoMap中
    private static DynamicObject getRedInfo(Map<Long, String> orgSaleTaxNoMap, DynamicObject[] redInfos) {
        // Empty input gives null. Each candidate's org tax number is fetched once and cached in
        // the shared map. A candidate whose lookup fails, or that has no salertaxno, is skipped by
        // the catch. The first match in array order wins.
        if (redInfos.length == 0) {
            return null;
        }
        DynamicObject redInfoCheck = null;
        for (DynamicObject info : redInfos) {
            try {
                long infoOrgId = DynamicObjectUtil.getDynamicObjectLongValue(info.get("org"));
                String infoSaleTaxNo = orgSaleTaxNoMap.get(infoOrgId);
                if (StringUtils.isBlank(infoSaleTaxNo)) {
                    infoSaleTaxNo = TaxUtils.getSaleInfoByOrg(infoOrgId).getSaleTaxNo();
                    orgSaleTaxNoMap.put(infoOrgId, infoSaleTaxNo);
                }
                if (info.getString("salertaxno").equals(infoSaleTaxNo)) {
                    redInfoCheck = info;
                    break;
                }
            } catch (Exception e) {
                //取不到销方信息时跳过该条
            }
        }
        return redInfoCheck;
    }

    /**
     * 设置买方地址和银行
     *
     * @param dynamicObject 红字信息表
     * @param invoiceOrgId  开票组织
     * @param buyerName     买方名称
     */
    private static void setBuyerAddrAndBank(DynamicObject dynamicObject, long invoiceOrgId, String buyerName) {
        // Finds the title named exactly buyerName among the titles visible to invoiceOrgId.
        // Without a match the record keeps its current buyer address and bank.
        QFilter titleFilter = new QFilter("name", "=", buyerName);
        QFilter baseDataFilter = ImcBaseDataHelper.getInvTitleFilter(invoiceOrgId);
        baseDataFilter.and(titleFilter);
        DynamicObject invTitle = BusinessDataServiceHelper.loadSingle("bdm_invice_title_strate", String.join(",", "addr", "openingbank"), baseDataFilter.toArray());
        if (invTitle != null) {
            dynamicObject.set("buyeraddr", invTitle.get("addr"));
            dynamicObject.set("buyerbank", invTitle.get("openingbank"));
        }
    }

    /**
     * 通过发票代码+发票号码查找原始蓝票
     *
     * @param code 发票代码
     * @param no   发票号码
     * @return 原始蓝票的dy
     */
    private static DynamicObject loadInvoiceByCodeAndNo(String code, String no) {
        // A missing code or number skips the query, so records without an original invoice keep
        // the download org.
        if (StringUtils.isBlank(code) || StringUtils.isBlank(no)) {
            log.info("RedInfoHelp loadInvoiceByCodeAndNo code or no is blank");
            return null;
        }
        QFilter qFilter = new QFilter("invoiceno", "=", no);
        qFilter.and("invoicecode", "=", code);
        // Only orgid is selected, which is all setOrgInfoAndBuyerAddr reads.
        return BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "orgid", qFilter.toArray());
    }

    /**
     * Sets the defaults of a freshly downloaded record: creator and create time, originaldeduction
     * 0, seller address and bank from the defaults, buyer address and bank from the title named
     * gfmc, infosource "2", the bill status for code "2", totalamount as invoiceamount + totaltax,
     * and a new orderno. specialtype becomes "11" when every item's goodscode starts with
     * "1030402", otherwise "00".
     */
    private static void buildRedInfoDownloadMainData(DynamicObject dynamicObject, SaleAddrAndPayeeDTO info, Map<String, DynamicObject> buyerAddrMap, String gfmc) {
        //刚下载的数据，将创建人设置为当前操作人
        dynamicObject.set("creater", RequestContext.get().getUserId());
        dynamicObject.set("createtime", new Date());

        dynamicObject.set("originaldeduction", BigDecimal.ZERO);

        dynamicObject.set("saleraddr", info.getInvoiceAddr());
        dynamicObject.set("salerbank", info.getOpenUserBank());

        //设置买方地址、银行
        DynamicObject invTitle = buyerAddrMap.get(gfmc);
        if (invTitle != null) {
            dynamicObject.set("buyeraddr", invTitle.get("addr"));
            dynamicObject.set("buyerbank", invTitle.get("openingbank"));
        }
        dynamicObject.set("infosource", "2");
        dynamicObject.set("billstatus", BillHelper.getBillStatusByTableName("sim_red_info", "2"));
        dynamicObject.set("totalamount", dynamicObject.getBigDecimal("invoiceamount").add(dynamicObject.getBigDecimal("totaltax")));
        dynamicObject.set("orderno", UUID.next());
        DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("items");
        // isTobacco starts true, so a record with no items also gets "11". A null goodscode throws
        // here, and the download task logs that record as failed.
        boolean isTobacco = true;
        for (DynamicObject item : items) {
            String goodsCode = item.getString("goodscode");
            if (!goodsCode.startsWith("1030402")) {
                isTobacco = false;
                break;
            }
        }
        dynamicObject.set("specialtype",  isTobacco ? "11" : "00");
    }

    /**
     * Checks the device before downloading. No equipment for the device number, seller tax number
     * and terminal throws, and equipment type "3" is rejected; every other type downloads through
     * the component.
     */
    public static Resp93007 downloadRedInfo(RedInfoDownloadRequestDTO request, long orgId) {
        if (log.isInfoEnabled()) {
            log.info("红字信息表请求参数:" + SerializationUtils.toJsonString(request));
        }

        DynamicObject equipmentDynamicObject = EquipmentUtil.getCommonEquipment(request.getKjf_sbbh(), request.getKjf_nsrsbh(), request.getHxbzdh());
        if (equipmentDynamicObject == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("销售方纳税人识别号不存在设备编号%s", "RedInfoHelper_14", "imc-sim-common"), request.getKjf_sbbh()));
        } else {
            String equipmentType = equipmentDynamicObject.getString("equipmenttype");
            if ("3".equals(equipmentType)) {
                throw new KDBizException(ResManager.loadKDString("暂不支持虚拟UKEY下载功能", "RedInfoHelper_15", "imc-sim-common"));
            } else {
                return downloadRedInfoFromComponent(request, orgId);
            }
        }
    }

    private static Resp93007 downloadRedInfoFromComponent(RedInfoDownloadRequestDTO request, long orgId) {
        // Downloads page by page from the component. The page size comes from configuration and
        // falls back to 100 when it is missing or not an integer. The first page decides the page
        // count; pages 2 and on are fetched through downloadFromComponent. No page above 10 is
        // ever requested, so at most ten pages are collected.
        int pageno = 1;

        int pageSize;
        try {
            pageSize = Integer.parseInt(ImcConfigUtil.getValue(CacheKeyEnum.SIM_RED_INFO_DOWNLOAD_PAGESIZE));
        } catch (Exception e) {
            pageSize = 100;
        }

        request.setPageno(String.valueOf(pageno));
        request.setPagesize(String.valueOf(pageSize));
        // The first request uses hxbzdh as the terminal as it is. Later pages fall back to the
        // org's default terminal when hxbzdh is blank.
        ComponentRequest componentRequest = new ComponentRequest(ComponentInterfaceTypeEnum.DOWNLOAD_RED_INFO.getCzlx(), request, request.getHxbzdh());
        ComponentResponse<RedInfoDownloadResponseDTO> response = ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl(request.getKjf_sbbh()), JSON.toJSONString(componentRequest), RedInfoDownloadResponseDTO.class);
        if (log.isInfoEnabled()) {
            log.info(MessageFormat.format("红字信息表组件下载返回,合计:{0},页数:{1},数据:{2}", response.getZjls(), request.getPageno(), SerializationUtils.toJsonString(response)));
        }

        List<RedInfoDownloadResponseDTO> responseList = Lists.newArrayListWithCapacity(100);
        if (response.isSucess() && !CollectionUtils.isEmpty(response.getResponseList())) {
            responseList.addAll(response.getResponseList());
            // Integer ceiling: 250 records at 100 per page give (250 + 99) / 100 = 3 pages.
            int totalPage = (response.getZjls() + pageSize - 1) / pageSize;
            ++pageno;

            while (pageno <= totalPage && pageno <= 10) {
                request.setPageno(String.valueOf(pageno));
                // A failed later page adds an empty list, so the result can be shorter than zjls
                // without any error.
                responseList.addAll(downloadFromComponent(request, orgId));
                ++pageno;
            }
        }

        // A failed or empty first page leaves responseList empty, which buildResp93007 turns into
        // an error.
        return buildResp93007(response, responseList);
    }

    /**
     * Throws when nothing was downloaded. Otherwise it converts the records, drops duplicates as
     * Resp93007Hzxxb.equals defines them, and reports zjls from the component, which can differ
     * from the number of records returned.
     */
    public static Resp93007 buildResp93007(ComponentResponse<RedInfoDownloadResponseDTO> response, List<RedInfoDownloadResponseDTO> responseList) {
        if (CollectionUtils.isEmpty(responseList)) {
            throw new KDBizException(ResManager.loadKDString("未下载到红字信息表数据", "RedInfoHelper_16", "imc-sim-common"));
        } else {
            List<Resp93007Hzxxb> hzxxb = covertComponentToResp93007Hzxxb(responseList);
            hzxxb = hzxxb.stream().distinct().collect(Collectors.toList());
            Resp93007 resp93007 = new Resp93007();
            resp93007.setZjls(response.getZjls());
            resp93007.setHzxxb(hzxxb);
            return resp93007;
        }
    }

    /**
     * Converts each downloaded record and its items. Each item receives the record's hsbz, so
     * fillInTaxRedInfoDetail knows whether je includes tax.
     */
    private static List<Resp93007Hzxxb> covertComponentToResp93007Hzxxb(List<RedInfoDownloadResponseDTO> responseList) {
        List<Resp93007Hzxxb> hzxxbs = new ArrayList<>(responseList.size());

        for (RedInfoDownloadResponseDTO redInfo : responseList) {
            Resp93007Hzxxb hzxxb = covertRedInfo(redInfo);
            List<Resp93007Fyxm> fyxmList = Lists.newArrayListWithCapacity(redInfo.getInvoice().getItems().size());

            for (ComponentRedInfoItemDTO item : redInfo.getInvoice().getItems()) {
                fyxmList.add(covertRedInfoItem(item, redInfo.getInvoice().getHsbz()));
            }

            hzxxb.setFyxm(fyxmList);
            hzxxbs.add(hzxxb);
        }

        return hzxxbs;
    }

    /**
     * Maps the header of a component record. A blank kpzl, or any value other than the electronic
     * special code, gives the paper special type. An unparsable kprq leaves the date unset.
     * hjbhsje and kphjse must be numeric or new BigDecimal throws. sqsm "5" or "6" maps to the
     * seller applicant, "0" to buyer-deducted, and any other value, null included, to
     * buyer-not-deducted.
     */
    private static Resp93007Hzxxb covertRedInfo(RedInfoDownloadResponseDTO redInfo) {
        Resp93007Hzxxb hzxxb = new Resp93007Hzxxb();
        hzxxb.setXxbbh(redInfo.getHzxxbm());
        hzxxb.setSqdh(redInfo.getSqdh());
        hzxxb.setZtms(redInfo.getZtms());
        hzxxb.setXxbzt(redInfo.getZtm());
        ComponentRedInfoDTO invoice = redInfo.getInvoice();
        hzxxb.setFpdm(invoice.getFpdm());
        hzxxb.setFphm(invoice.getFphm());
        String kpzl = invoice.getKpzl();
        if (StringUtils.isBlank(kpzl)) {
            hzxxb.setInvoicetype(InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode());
        } else {
            hzxxb.setInvoicetype(InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCodeHx().equals(kpzl) ? InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode() : InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode());
        }

        if (StringUtils.isNotBlank(invoice.getKprq())) {
            try {
                hzxxb.setDate(DateUtils.stringToDate(invoice.getKprq()));
            } catch (Exception e) {
            }
        }

        hzxxb.setGfmc(invoice.getGhf_mc());
        hzxxb.setGfsh(invoice.getGhf_nsrsbh());
        hzxxb.setXfmc(invoice.getXhf_mc());
        hzxxb.setXfsh(invoice.getXhf_nsrsbh());
        hzxxb.setHjje(new BigDecimal(invoice.getHjbhsje()));
        hzxxb.setHjse(new BigDecimal(invoice.getKphjse()));
        if (!"5".equals(invoice.getSqsm()) && !"6".equals(invoice.getSqsm())) {
            if ("0".equals(invoice.getSqsm())) {
                hzxxb.setSqsm(RedInfoConstant.ApplicantEnum.BUYERDEDUCTED.getCode());
            } else {
                hzxxb.setSqsm(RedInfoConstant.ApplicantEnum.BUYERNODEDUCTED.getCode());
            }
        } else {
            hzxxb.setSqsm(RedInfoConstant.ApplicantEnum.SALER.getCode());
        }

        hzxxb.setHsbz(invoice.getHsbz());
        return hzxxb;
    }

    /**
     * Maps one component item. Every item gets rowtype "0". A blank quantity or price becomes 0,
     * which fillInTaxRedInfoDetail treats as missing. xmje and se must be numeric. The tax code
     * fields come from the item's taxcode block, which must not be null.
     */
    private static Resp93007Fyxm covertRedInfoItem(ComponentRedInfoItemDTO item, String hsbz) {
        Resp93007Fyxm fyxm = new Resp93007Fyxm();
        fyxm.setSpmc(item.getXmmc());
        fyxm.setGgxh(item.getGgxh());
        fyxm.setRowtype("0");
        fyxm.setDw(item.getXmdw());
        fyxm.setSpsl(StringUtils.isBlank(item.getXmsl()) ? BigDecimal.ZERO : new BigDecimal(item.getXmsl()));
        fyxm.setSpdj(StringUtils.isBlank(item.getXmdj()) ? BigDecimal.ZERO : new BigDecimal(item.getXmdj()));
        fyxm.setSl(item.getSl());
        fyxm.setJe(new BigDecimal(item.getXmje()));;
        fyxm.setSe(new BigDecimal(item.getSe()));;
        fyxm.setHsbz(hsbz);
        fyxm.setSpbm(item.getTaxcode().getSsflbm());
        fyxm.setYhzcbs(item.getTaxcode().getSsyhzc());
        fyxm.setLslbs(item.getTaxcode().getLslbs());
        fyxm.setZzstsgl(item.getTaxcode().getSsyhzcnr());
        fillInTaxRedInfoDetail(fyxm, hsbz);
        return fyxm;
    }

    /**
     * Fetches one page for the pageno currently set on request. The terminal is hxbzdh when given,
     * else the org's default terminal. A failed reply yields an empty list instead of an error.
     */
    public static List<RedInfoDownloadResponseDTO> downloadFromComponent(RedInfoDownloadRequestDTO request, long orgId) {
        SaleInfo saleInfo = TaxUtils.getSaleInfoByOrg(orgId);
        String terminalNo = StringUtils.isNotBlank(request.getHxbzdh()) ? request.getHxbzdh() : saleInfo.getDefaultTerminal();
        ComponentRequest componentRequest = new ComponentRequest(ComponentInterfaceTypeEnum.DOWNLOAD_RED_INFO.getCzlx(), request, terminalNo);
        ComponentResponse<RedInfoDownloadResponseDTO> response = ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl(request.getKjf_sbbh()), JSON.toJSONString(componentRequest), RedInfoDownloadResponseDTO.class);
        if (log.isInfoEnabled()) {
            log.info(MessageFormat.format("红字信息表组件返回,合计:{0},页数:{1},数据:{2}", response.getZjls(), request.getPageno(), SerializationUtils.toJsonString(response)));
        }

        return response.isSucess() ? response.getResponseList() : new ArrayList<>();
    }

    /**
     * 查询原蓝票对应的可红冲金额
     *
     * @param dynamicObjects
     * @return 原蓝票的可红冲金额
     */
    public static DynamicObjectCollection queryOriginalInvoiceRemainRedAmount(DynamicObject[] dynamicObjects) {
        // Seed condition with "-1" for both fields. Each record's original code and number are
        // OR-ed onto it, so records without both values add nothing and an input without any still
        // gives a valid filter.
        QFilter qFilter = new QFilter("invoicecode", "=", "-1").and("invoiceno", "=", "-1");
        for (DynamicObject obj : dynamicObjects) {
            if (StringUtils.isNotBlank(obj.get("originalinvoicecode")) && StringUtils.isNotBlank(obj.get("originalinvoiceno"))) {
                QFilter q = new QFilter("invoicecode", "=", obj.get("originalinvoicecode")).and("invoiceno", "=", obj.get("originalinvoiceno"));
                qFilter.or(q);
            }
        }
        // Blue invoices with buyertype "9" are left out of the result.
        QFilter buyerTypeFilter = new QFilter("buyertype", "!=", "9");
        return QueryServiceHelper.query("sim_vatinvoice",
                String.join(",", "invoicecode", "invoiceno", "remainredamount", "canredtaxamount", "buyertype"),
                new QFilter[]{qFilter, buyerTypeFilter});
    }


    /**
     * Builds an unsaved red info record from a blue invoice: the header through
     * handleRedInfoMainEntity, the items through the same handlerItems used for red invoices, and
     * then each item negated. The deduction-row rules of handlerItems apply, so an invalid
     * deduction invoice throws.
     */
    public static DynamicObject convertInvoice2RedInfo(DynamicObject invoice, SaleInfo saleInfo) {
        DynamicObject redInfo = handleRedInfoMainEntity(invoice, saleInfo);
        DynamicObjectCollection redInfoItems = redInfo.getDynamicObjectCollection("items");
        handlerItems(invoice, redInfoItems);
        redInfoItems.forEach(RedInfoHelper::handleData);
        return redInfo;
    }

    /**
     * Copies the invoice header without items and turns it into a seller-applied record. It gets a
     * new serial number and orderno, infosource "1", status "1" and today's infodate. The
     * invoice's code, number and issue time move into the original fields and are cleared on the
     * record. Seller name and tax number come from saleInfo. id is set to null, so the invoice's
     * id is not kept.
     */
    private static DynamicObject handleRedInfoMainEntity(DynamicObject invoice, SaleInfo saleInfo) {
        DynamicObject redInfo = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
        DynamicObjectUtil.copyDynamicObjectWithOutItems(invoice, redInfo);
        redInfo.set("org", invoice.get("orgid"));
        // generateRedInfoSerialNo waits about a second under a per-jqbh lock, so converting n
        // invoices of one machine takes at least n seconds.
        redInfo.set("infoserialno", generateRedInfoSerialNo(invoice.getString("jqbh")));
        redInfo.set("orderno", UUID.next());
        redInfo.set("billstatus", BillHelper.getBillStatusByTableName("sim_red_info", "1"));
        redInfo.set("salername", saleInfo.getSaleName());
        redInfo.set("salertaxno", saleInfo.getSaleTaxNo());
        redInfo.set("infosource", "1");
        redInfo.set("infodate", new Date());
        
        // 设置创建人
        redInfo.set("creater", RequestContext.get().getUserId());
        //申请方是销方
        redInfo.set("applicant", RedInfoConstant.ApplicantEnum.SALER.getCode());
        redInfo.set("originalinvoicecode", invoice.get("invoicecode"));
        redInfo.set("originalinvoiceno", invoice.get("invoiceno"));
        redInfo.set("originalissuetime", invoice.get("issuetime"));

        redInfo.set("invoicecode", null);
        redInfo.set("invoiceno", null);
        redInfo.set("issuetime", null);

        redInfo.set("originaldeduction", invoice.get("deduction"));
        redInfo.set("status", "1");
        redInfo.set("createtime", new Date());
        // applytaxno is read from the invoice's salertaxno, not from saleInfo, even though
        // salertaxno on the record was set from saleInfo above.
        redInfo.set("applytaxno", invoice.getString("salertaxno"));

        // 信息表的合计金额为负数，因为是红票
        redInfo.set("invoiceamount", redInfo.getBigDecimal("invoiceamount").negate());
        redInfo.set("totaltax", redInfo.getBigDecimal("totaltax").negate());
        redInfo.set("totalamount", redInfo.getBigDecimal("totalamount").negate());
        redInfo.set("id",null);
        return redInfo;
    }


    /**
     * 获取查询红字信息表的过滤条件
     *
     * @param applicant     申请方
     * @param buyerTaxNo    购方税号
     * @param billOrgId     单据销方组织id
     * @param salerTaxNo    单据上销方税号
     * @return 过滤条件
     */
    public static QFilter getRedInfoFromFilter(Object applicant, Object buyerTaxNo, Object billOrgId, Object salerTaxNo) {
        // Selects red info usable for a bill: same applicant, org and seller tax number, status
        // "3" or "4", and infosource other than "5" and "6". The buyer tax number is added only
        // when given, so a blank one matches any buyer.
        QFilter filter = new QFilter("applicant", "=", applicant)
                .and("status", "in", new String[]{"3", "4"})
                .and("infosource", "not in", new String[]{"5", "6"})
                .and("org", "=", billOrgId)
                .and("salertaxno", "=", salerTaxNo);
        if (StringUtils.isNotBlank(buyerTaxNo)) {
            filter.and("buyertaxno", "=", buyerTaxNo);
        }
        return filter;
    }

    /**
     * 校验红字信息表是否符合开票条件
     *
     * @param infoCode 红字信息表编号
     * @param obj      开票申请单
     */
    public static void checkRedInfo(String infoCode, DynamicObject obj) {
        // Checks comma-separated codes against one request. A blank code list passes and a null
        // request throws. Each record must match the buyer and seller names and tax numbers
        // exactly, pass the audit and internal approval checks, and have a 16-character infocode.
        // The summed amounts and taxes must then equal the sums over the request's items.
        if (StringUtils.isBlank(infoCode)) {
            return;
        }
        if (obj == null) {
            throw new KDBizException(ResManager.loadKDString("单据不存在，请重新输入", "RedInfoHelper_17", "imc-sim-common"));
        }
        List<String> infoCodeList = Arrays.asList(infoCode.split(","));
        long orgid = DynamicObjectUtil.getDynamicObjectLongValue(obj.get("orgid"));
        QFilter qFilter = new QFilter("infocode", "in", infoCodeList).and("org", "=", orgid);
        DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info", PropertieUtil.getAllPropertiesSplitByComma("sim_red_info", false), qFilter.toArray());
        // If the number of records found differs from the number of codes, the method returns
        // without checking anything. Codes "A,B" with only A stored pass unchecked, and so do
        // "A,A", which give two entries but match one stored record.
        if (redInfos.length != infoCodeList.size()) {
            return;
        }
        BigDecimal redInfoInvoiceAmount = BigDecimal.ZERO;
        BigDecimal redInfoTotalTax = BigDecimal.ZERO;
        for (DynamicObject o : redInfos) {
            if (!o.getString("buyername").equals(obj.getString("buyername"))) {
                throw new KDBizException(ResManager.loadKDString("开票申请单与红字信息表购方名称不一样，请重新输入", "RedInfoHelper_18", "imc-sim-common"));
            }
            if (!o.getString("buyertaxno").equals(obj.getString("buyertaxno"))) {
                throw new KDBizException(ResManager.loadKDString("开票申请单与红字信息表购方税号不一样，请重新输入", "RedInfoHelper_19", "imc-sim-common"));
            }
            if (!o.getString("salername").equals(obj.getString("salername"))) {
                throw new KDBizException(ResManager.loadKDString("开票申请单与红字信息表销方名称不一样，请重新输入", "RedInfoHelper_20", "imc-sim-common"));
            }
            if (!o.getString("salertaxno").equals(obj.getString("salertaxno"))) {
                throw new KDBizException(ResManager.loadKDString("开票申请单与红字信息表销方税号不一样，请重新输入", "RedInfoHelper_21", "imc-sim-common"));
            }
            if (!(RedInfoConstant.isAuditSuccess(o.getString("infostatus")) && "3".equals(o.getString("status")))) {
                throw new KDBizException(ResManager.loadKDString("红字信息表状态为非'审核通过'状态，不允许开票", "RedInfoHelper_22", "imc-sim-common"));
            }

            if (!BillStatusEnum.notApproval.contains(o.getString("billstatus"))) {
                throw new KDBizException(ResManager.loadKDString("红字信息表内部审核状态为非'已审核'或'无需审批'状态，不允许开票", "RedInfoHelper_23", "imc-sim-common"));
            }
            if (StringUtils.isBlank(o.getString("infocode")) || o.getString("infocode").length() != 16) {
                throw new KDBizException(ResManager.loadKDString("红字信息表编号不合法（16位数字）", "RedInfoHelper_24", "imc-sim-common"));
            }
            redInfoInvoiceAmount = redInfoInvoiceAmount.add(o.getBigDecimal("invoiceamount"));
            redInfoTotalTax = redInfoTotalTax.add(o.getBigDecimal("totaltax"));
        }
        DynamicObjectCollection billItems = obj.getDynamicObjectCollection("sim_original_bill_item");
        BigDecimal invoiceamount = billItems.stream().map(o -> o.getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal totalTax = billItems.stream().map(o -> o.getBigDecimal("tax")).reduce(BigDecimal.ZERO, BigDecimal::add);
        // Both sides are rounded to 2 places HALF_UP before comparing. -100.004 and -100.00 are
        // equal, while -100.005 rounds to -100.01 and fails against -100.00.
        if (redInfoInvoiceAmount.setScale(2, RoundingMode.HALF_UP).compareTo(invoiceamount.setScale(2, RoundingMode.HALF_UP)) != 0) {
            throw new KDBizException(String.format(ResManager.loadKDString("开票申请单%1$s与红字信息表金额不一致，请重新输入。红字信息表%2$s金额：%3$s", "RedInfoHelper_25", "imc-sim-common"), obj.getString("billno"), infoCodeList, redInfoInvoiceAmount));
        }
        if (redInfoTotalTax.setScale(2, RoundingMode.HALF_UP).compareTo(totalTax.setScale(2, RoundingMode.HALF_UP)) != 0) {
            throw new KDBizException(String.format(ResManager.loadKDString("开票申请单%1$s与红字信息表税额不一致，请重新输入", "RedInfoHelper_26", "imc-sim-common"), obj.getString("billno")));
        }
    }

    /**
     * A looser check. More stored records than codes throws, which means a code is stored twice;
     * fewer records, including none, pass the count check. Each party field of the request is
     * compared only when it is non-blank. Amount and tax are compared with compareTo only when the
     * request value is non-zero, so 100.0 and 100.00 count as equal.
     */
    public static void checkRedInfoNotNull(String infoCode, DynamicObject obj) {
        if (StringUtils.isBlank(infoCode)) {
            return;
        }
        if (obj == null) {
            throw new KDBizException(ResManager.loadKDString("单据不存在，请重新输入", "RedInfoHelper_17", "imc-sim-common"));
        }
        String entityName = "开票申请单";
        List<String> infoCodeList = Arrays.asList(infoCode.split(","));
        Long orgid = DynamicObjectUtil.getDynamicObjectLongValue(obj.get("orgid"));
        DynamicObject[] dynamicObject = loadReadInfo(infoCodeList, orgid);
        if (dynamicObject == null) {
            throw new KDBizException(ResManager.loadKDString("没有找到对应的红字信息表编号，请先到“红字信息表”列表下载，或检查信息表编号是否正确！", "RedInfoHelper_27", "imc-sim-common"));
        }
        if (dynamicObject.length > infoCodeList.size()) {
            throw new KDBizException(ResManager.loadKDString("红字信息表中存在相同信息编号的数据，请先到“红字信息表”检查信息表编号是否重复！", "RedInfoHelper_28", "imc-sim-common"));

        }
        BigDecimal redInfoInvoiceAmount = BigDecimal.ZERO;
        BigDecimal redInfoTotalTax = BigDecimal.ZERO;
        for (DynamicObject o : dynamicObject) {
            if (StringUtils.isNotBlank(obj.getString("buyername"))
                    && !o.getString("buyername").equals(obj.getString("buyername"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s与红字信息表购方名称不一样，请重新输入", "RedInfoHelper_29", "imc-sim-common"), entityName));
            }
            if (StringUtils.isNotBlank(obj.getString("buyertaxno"))
                    && !o.getString("buyertaxno").equals(obj.getString("buyertaxno"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s与红字信息表购方税号不一样，请重新输入", "RedInfoHelper_30", "imc-sim-common"), entityName));
            }
            if (StringUtils.isNotBlank(obj.getString("salername"))
                    && !o.getString("salername").equals(obj.getString("salername"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s与红字信息表销方名称不一样，请重新输入", "RedInfoHelper_31", "imc-sim-common"), entityName));
            }
            if (StringUtils.isNotBlank(obj.getString("salertaxno"))
                    && !o.getString("salertaxno").equals(obj.getString("salertaxno"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s与红字信息表销方税号不一样，请重新输入", "RedInfoHelper_32", "imc-sim-common"), entityName));
            }
            redInfoInvoiceAmount = redInfoInvoiceAmount.add(o.getBigDecimal("invoiceamount"));
            redInfoTotalTax = redInfoTotalTax.add(o.getBigDecimal("totaltax"));
        }
        if (BigDecimal.ZERO.compareTo(obj.getBigDecimal("invoiceamount")) != 0
                && redInfoInvoiceAmount.compareTo(obj.getBigDecimal("invoiceamount")) != 0) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s与红字信息表金额不一样，请重新输入", "RedInfoHelper_33", "imc-sim-common"), entityName));
        }
        if (BigDecimal.ZERO.compareTo(obj.getBigDecimal("totaltax")) != 0
                && redInfoTotalTax.compareTo(obj.getBigDecimal("totaltax")) != 0) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s与红字信息表税额不一样，请重新输入", "RedInfoHelper_34", "imc-sim-common"), entityName));
        }
    }

    /**
     * Loads all sim_red_info fields for the given codes within one org, logging the filter first.
     */
    public static DynamicObject[] loadReadInfo(List<String> infoCodeList, Long orgId) {
        QFilter qFilter = new QFilter("infocode", "in", infoCodeList).and("org", "=", orgId);
        log.info("checkRedInfoNotNull:" + SerializationUtils.toJsonString(qFilter));
        return BusinessDataServiceHelper.load("sim_red_info", PropertieUtil.getAllPropertiesSplitByComma("sim_red_info", false), qFilter.toArray());
    }

    /**
     * 根据税号查询税务组织对应的组织id
     *
     * @param taxNo 税号
     * @return Long
     */
    @SdkDeprecated
    public static Long getTaxOrgId(String taxNo) {
        // Finds the tax organisation whose unifiedsocialcode equals taxNo and returns its org id.
        // No match, or any error during the lookup, gives 0 rather than null.
        long taxOrgId = 0;
        try {
            QFilter qFilter = new QFilter("unifiedsocialcode", "=", taxNo);
            DynamicObject taxMain = BusinessDataServiceHelper.loadSingle("bastax_taxorg",
                    "org", qFilter.toArray());
            if (taxMain != null) {
                taxOrgId = DynamicObjectUtil.getDynamicObjectLongValue(taxMain.get("org"));
            }
        } catch (Exception e) {
        }
        return taxOrgId;
    }

    /**
     * 将红字信息表单转成红冲单
     *
     * @param redInfoDynamicObject
     * @return 红冲单
     */
    public static DynamicObject redInfoToInvoice(DynamicObject redInfoDynamicObject) {
        // Starts a new sim_vatinvoice from every field of the red info, items included. It then
        // overlays the values set by fillInVatInvoiceData, which throws when no matching equipment
        // exists.
        DynamicObject invoiceObj = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        DynamicObjectUtil.copyDynamicObject(redInfoDynamicObject, invoiceObj);
        fillInVatInvoiceData(redInfoDynamicObject, invoiceObj);
        return invoiceObj;
    }


    /**
     * 通过信息表编号查找未开具的发票并删除
     */
    public static void queryWaitInvoiceByInfoCodeThenDelete(DynamicObject redInfoDynamicObject) {
        // Looks for an invoice with this infocode in the record's org that is not yet issued. If
        // none is found, nothing happens. A found invoice must be approved or need no approval,
        // and must not be submitted or underway; otherwise an error stops the flow. The delete
        // reuses the same filter, so every matching invoice is removed, not only the one loaded
        // and checked.
        QFilter qFilter = new QFilter("infocode", "=", redInfoDynamicObject.getString("infocode"));
        qFilter.and("issuestatus", "!=", IssueStatusEnum.ok.getCode());
        qFilter.and("orgid", "=", DynamicObjectUtil.getDynamicObjectLongValue(redInfoDynamicObject.get("org")));
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                String.join(",", "issuebillstatus", "issuestatus"),
                qFilter.toArray());
        if (invoice == null) {
            return;
        }
        if (!BillStatusEnum.notApproval.contains(invoice.getString("issuebillstatus"))) {
            throw new KDBizException(ResManager.loadKDString("红字信息表对应待开发票非审核通过状态，不允许开票", "RedInfoHelper_35", "imc-sim-common"));
        }
        String issueStatus = invoice.getString("issuestatus");
        if (IssueStatusEnum.submit.getCode().equals(issueStatus) || IssueStatusEnum.underway.getCode().equals(issueStatus)) {
            throw new KDBizException(ResManager.loadKDString("红字信息表对应待开发票正在开票中，不允许提交开票", "RedInfoHelper_36", "imc-sim-common"));
        }
        DeleteServiceHelper.delete("sim_vatinvoice", qFilter.toArray());
    }

    /**
     * 按红字信息表填充发票数据
     *
     * @param redInfoObj 红字信息表对象
     * @param invoiceObj 发票对象
     */
    public static void fillInVatInvoiceData(DynamicObject redInfoObj, DynamicObject invoiceObj) {
        // buyertype becomes "4" for infosource "5" or "6", otherwise "0". The equipment is looked
        // up by the record's jqbh and salertaxno with the invoice's terminalno, so terminalno must
        // already be on invoiceObj. Missing equipment throws, and issuesource takes the equipment
        // type.
        invoiceObj.set("buyertype", "5".equals(redInfoObj.getString("infosource")) ||
                "6".equals(redInfoObj.getString("infosource")) ? "4" : "0");
        DynamicObject equipmentDynamicObject = EquipmentUtil.getCommonEquipment(redInfoObj.getString("jqbh"), redInfoObj.getString("salertaxno"),
                invoiceObj.getString("terminalno"));
        if (equipmentDynamicObject == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("申请方税号%1$s下不存在盘号为%2$s的盘", "RedInfoHelper_37", "imc-sim-common"), redInfoObj.getString("salertaxno"), redInfoObj.getString("jqbh")));
        } else {
            String equipmentType = equipmentDynamicObject.getString("equipmenttype");
            invoiceObj.set("issuesource", equipmentType);
            invoiceObj.set("issuetype", IssueTypeEnum.red.getValue());
            invoiceObj.set("orderno", redInfoObj.getString("orderno"));
            // The remark is the generated template text followed by applyreason, shortened to 230
            // with GBKUtils.cutGBKString.
            invoiceObj.set("remark", GBKUtils.cutGBKString(RemarkTemplateHelper.generateRedInfoRemark(redInfoObj) + redInfoObj.getString("applyreason"), 230));
            invoiceObj.set("orgid", DynamicObjectUtil.getDynamicObjectLongValue(redInfoObj.get("org")));
            invoiceObj.set("taxedtype", TaxedTypeEnum.normal.getValue());
            invoiceObj.set("issuewritebackstatus", "0");
            invoiceObj.set("abolishwritebackstatus", "2");
            DynamicObjectCollection collection = redInfoObj.getDynamicObjectCollection("items");
            // 如果明细超过八条,清单标志置1
            if (collection.size() > 8) {
                invoiceObj.set("inventorymark", "1");
            } else {
                invoiceObj.set("inventorymark", "0");
            }
            // The user id is parsed as a long, so a non-numeric id throws NumberFormatException.
            invoiceObj.set("invoicingoperator", Long.parseLong(RequestContext.get().getUserId()));
            DynamicObjectCollection items = invoiceObj.getDynamicObjectCollection("items");
            // A blank rowtype becomes "0"; other values are kept.
            for (DynamicObject item : items) {
                String rowType = item.getString("rowtype");
                if (StringUtils.isBlank(rowType)) {
                    item.set("rowtype", "0");
                }
            }

        }
    }

    /**
     * 校验发票申请单上的红字信息表编号
     *
     * @param bill            申请单
     * @param orgId           组织编号
     * @param infoCodeMap     存放已经关联的红字信息表
     * @param billname        单据名称
     * @return 获取红字信息表信息
     */
    public static DynamicObject checkInfoCode(BillVo bill, long orgId, HashMap<String, String> infoCodeMap, String billname) {

        // Validates a bill's infocode and returns the matching record, or null when the bill needs
        // none or none is stored. All-electronic and electronic-paper bills are checked against
        // sim_red_confirm_bill with 20-character codes, the rest against sim_red_info with 16.
        // infoCodeMap must be shared by all calls of one batch, since it catches a code used twice
        // in it. On success the bill's applicant becomes the record's.
        boolean isAllEInvoice = InvoiceUtils.isAllEInvoice(bill.getInvoiceType()) ||
                AllEleAuthHelper.isElePaper(bill.getIsElePaper());
        // A positive total, or a normal invoice type that is not all-electronic, needs no code,
        // and both infocode and applicant are cleared. A zero total is treated like a negative
        // one.
        if (BigDecimalUtil.greaterZero(bill.getTotalAmount())
                || (InvoiceUtils.isNormalInvoice(bill.getInvoiceType()) && !isAllEInvoice)) {
            // 正数单据或非全电的普票不关联红字信息表
            bill.setInfoCode("");
            bill.setApplicant("");
            return null;
        }
        String infoCode = bill.getInfoCode();
        if (StringUtils.isBlank(infoCode)) {
            // 负数且没有红字信息表
            return null;
        }
        // The code is registered before the length check, so a code that fails later still counts
        // as used for the rest of the batch.
        if (infoCodeMap.containsKey(bill.getInfoCode())){
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s编号[%2$s]已关联单据[%3$s]", "RedInfoHelper_39", "imc-sim-common"), billname, infoCode, infoCodeMap.get(infoCode)));
        }
        infoCodeMap.put(infoCode,bill.getBillNo());
        // 红字信息表编号长度校验：全电20位，其他16位
        int maxLength = isAllEInvoice ? 20 : 16;
        // A 16-character code on an all-electronic bill fails, because 20 is required there.
        if (infoCode.length() != maxLength) {
            throw new KDBizException(String.format(ResManager.loadKDString("单据编号：%1$s,%2$s编号[%3$s]不合法（%4$s位数字）", "RedInfoHelper_40", "imc-sim-common"), bill.getBillNo(), billname, infoCode, maxLength));
        }
        QFilter qFilter = new QFilter("infocode", "=", infoCode);
        qFilter.and("orgid", "=", orgId);
        DynamicObject[] redInfos = isAllEInvoice ? loadRedConfirmBill(Lists.newArrayList(infoCode), orgId, bill.getSellerTaxpayerId())
                : loadReadInfo(Lists.newArrayList(infoCode), orgId);
        // With no stored record, automatic all-electronic bills throw. Other bills pass only when
        // they already carry an applicant.
        if (redInfos.length == 0) {
            // 自动开的全票种的红票时,必须从发票云同步下来红字信息表才能开红票
            if (isAllEInvoice && bill.getAutoInvoice() == 1) {
                throw new KDBizException(String.format(ResManager.loadKDString("开票申请单：%1$s,%2$s编号[%3$s]不存在发票云，请检查数据是否正确", "RedInfoHelper_41", "imc-sim-common"), bill.getBillNo(), billname, infoCode));
            }
            if (StringUtils.isBlank(bill.getApplicant())) {
                throw new KDBizException(String.format(ResManager.loadKDString("开票申请单：%1$s,%2$s编号[%3$s]不存在发票云，请填写申请方", "RedInfoHelper_42", "imc-sim-common"), bill.getBillNo(), billname, infoCode));
            }
            return null;
        }
        if (redInfos.length > 1) {
            throw new KDBizException(String.format(ResManager.loadKDString("开票申请单：%1$s,%2$s编号[%3$s]存在多条，请检查数据是否正确", "RedInfoHelper_43", "imc-sim-common"), bill.getBillNo(), billname, infoCode));
        }
        DynamicObject redInfo = redInfos[0];
        // 如果录了蓝票，蓝票和信息表蓝票要保持一致
        checkBlueInfo(redInfo, bill, billname);
        // 全电只校验issuestatus
        if (isAllEInvoice) {
            // issuestatus "0" is the only value blocked here; any other, blank included, passes.
            if ("0".equals(redInfo.getString("issuestatus"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("开票申请单：%1$s,%2$s编号[%3$s]已经红冲，无法开票", "RedInfoHelper_44", "imc-sim-common"), bill.getBillNo(), billname, infoCode));
            }
        } else {
            // 其他要校验status
            if (!"3".equals(redInfo.getString("status"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("开票申请单：%1$s,%2$s编号[%3$s]未审核成功，无法开票", "RedInfoHelper_45", "imc-sim-common"), bill.getBillNo(), billname, infoCode));
            }
        }
        // 发票类型需与信息表一致
        if (!bill.getInvoiceType().equals(redInfo.getString(INVOICETYPE))) {
            throw new KDBizException(String.format(ResManager.loadKDString("开票申请单：%1$s与%2$s编号[%3$s]发票类型不一致，无法开票", "RedInfoHelper_46", "imc-sim-common"), bill.getBillNo(), billname, infoCode));
        }
        //红字信息关联校验
        DynamicObject originalBill = BusinessDataServiceHelper.loadSingle("sim_original_bill", "id,infocode,billno", qFilter.toArray());
        if (null != originalBill) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s编号[%2$s]已关联单据[%3$s]", "RedInfoHelper_39", "imc-sim-common"), billname, infoCode, originalBill.getString("billno")));
        }
        BigDecimal redInfoInvoiceAmount = redInfo.getBigDecimal("invoiceamount");
        BigDecimal redInfoTotalTax = redInfo.getBigDecimal("totaltax");

        BigDecimal totalAmount = bill.getTotalAmount();
        BigDecimal totalTaxAmount = bill.getTotalTaxAmount();
        // Amount, tax and party checks run only for automatic bills. With negativebilldiff zero,
        // amount and tax must match exactly unless the bill's value is zero; a non-zero parameter
        // skips those two. Names and tax numbers are checked regardless of the parameter, the
        // buyer name through BuyerNameCampareUtil and the rest with equals.
        if (bill.getAutoInvoice() == 1) {
            // 参数negativebilldiff为0时校验金额和税额
            BigDecimal negativeBillDiff = SystemParameterHelper.getSimParameterBigDecimal(DynamicObjectUtil.getDynamicObjectLongValue(bill.getOrgId()), "negativebilldiff");
            if (MathUtils.isZero(negativeBillDiff)) {
                if (!BigDecimalUtil.compareZero(totalAmount) && redInfoInvoiceAmount.compareTo(totalAmount) != 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("开票申请单:%1$s与%2$s金额不一样，请重新输入", "RedInfoHelper_47", "imc-sim-common"), bill.getBillNo(), billname));
                }
                if (!BigDecimalUtil.compareZero(totalTaxAmount) && redInfoTotalTax.compareTo(totalTaxAmount) != 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("开票申请单:%1$s与%2$s税额不一样，请重新输入", "RedInfoHelper_48", "imc-sim-common"), bill.getBillNo(), billname));
                }
            }

            if (!BuyerNameCampareUtil.compareBuyerName(redInfo.getString("buyername"), bill.getBuyerName())) {
                throw new KDBizException(String.format(ResManager.loadKDString("开票申请单：%1$s,%2$s编号[%3$s]与%4$s购方名称不一样，请重新输入", "RedInfoHelper_49", "imc-sim-common"), bill.getBillNo(), billname, infoCode, billname));
            }
            if (!redInfo.getString("buyertaxno").equals(bill.getBuyerTaxpayerId())) {
                throw new KDBizException(String.format(ResManager.loadKDString("开票申请单：%1$s,%2$s编号[%3$s]与%4$s购方税号不一样，请重新输入", "RedInfoHelper_50", "imc-sim-common"), bill.getBillNo(), billname, infoCode, billname));
            }
            if (!redInfo.getString("salername").equals(bill.getSellerName())) {
                throw new KDBizException(String.format(ResManager.loadKDString("开票申请单：%1$s,%2$s编号[%3$s]与%4$s销方名称不一样，请重新输入", "RedInfoHelper_51", "imc-sim-common"), bill.getBillNo(), billname, infoCode, billname));
            }
            if (!redInfo.getString("salertaxno").equals(bill.getSellerTaxpayerId())) {
                throw new KDBizException(String.format(ResManager.loadKDString("开票申请单：%1$s,%2$s编号[%3$s]与%4$s销方税号不一样，请重新输入", "RedInfoHelper_52", "imc-sim-common"), bill.getBillNo(), billname, infoCode, billname));
            }
        }

        bill.setApplicant(redInfo.getString("applicant"));
        return redInfo;
    }

    /**
     * Loads confirm bills visible to the org through the base data filter whose number is among
     * the codes and whose seller tax number is the given one.
     */
    private static DynamicObject[] loadRedConfirmBill(List<String> infoCodeList, Long orgId, String salerTaxNo) {
        QFilter baseDataFilter = ImcBaseDataHelper.getRedConfirmFilter(orgId);
        QFilter qFilter = baseDataFilter.and("number", "in", infoCodeList).and("salertaxno", "=", salerTaxNo);

        return BusinessDataServiceHelper.load("sim_red_confirm_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill", false), qFilter.toArray());
    }


    /**
     * Wraps stored records as a Resp93007, using size as zjls and mapping each record with
     * DynamicObjectUtil.dynamicObject2Bean. size is taken as given and can differ from the list
     * size.
     */
    public static Resp93007 dynamicObjectBuildResp93007(int size, List<DynamicObject> responseList){
        Resp93007 resp93007 = new Resp93007();
        resp93007.setZjls(size);
        List<Resp93007Hzxxb> hzxxb = dynamicObjectBuildCovertResp93007(responseList);
        resp93007.setHzxxb(hzxxb);
        return resp93007;
    }

    private static List<Resp93007Hzxxb> dynamicObjectBuildCovertResp93007(List<DynamicObject> responseList){
        List<Resp93007Hzxxb> hzxxbs = Lists.newArrayListWithCapacity(responseList.size());
        for(DynamicObject redInfo : responseList){
            Resp93007Hzxxb resp93007Hzxxb = DynamicObjectUtil.dynamicObject2Bean(Resp93007Hzxxb.class, redInfo);
            hzxxbs.add(resp93007Hzxxb);
        }
        return hzxxbs;
    }


    /**
     * Builds an error entry tied to the record's primary key, with code FAIL, the localized title
     * and level Error. Row and column indexes are 0.
     */
    public static ValidationErrorInfo buildValidationErrorInfo(DynamicObject redInfo, String errMsg) {
        return new ValidationErrorInfo("", redInfo.getPkValue(), 0, 0, ErrorType.FAIL.getCode(), ResManager.loadKDString("发票云", "RedInfoHelper_53", "imc-sim-common"),
                errMsg, ErrorLevel.Error);
    }

    /**
     * Keeps the bill's blue invoice consistent with the record's original invoice, with all values
     * trimmed. A record with neither an original code nor number accepts any bill, and a bill with
     * neither takes the record's values. Otherwise both must be equal. Example: record code "A"
     * and number "1" against a bill with code "A" and a blank number fails, since only a fully
     * blank pair is filled in.
     */
    private static void checkBlueInfo(DynamicObject redInfo, BillVo bill, String billType) {
        String redInfoCode = StringUtils.trimToEmpty(redInfo.getString("originalinvoicecode"));
        String redInfoNo = StringUtils.trimToEmpty(redInfo.getString("originalinvoiceno"));
        if (StringUtils.isEmpty(redInfoCode)&&StringUtils.isEmpty(redInfoNo)) {
            return;
        }
        String blueInvoiceCode = StringUtils.trimToEmpty(bill.getBlueinvoiceCode());
        String blueInvoiceNo = StringUtils.trimToEmpty(bill.getBlueinvoiceNo());
        if (StringUtils.isEmpty(blueInvoiceCode)&&StringUtils.isEmpty(blueInvoiceNo)) {
            bill.setBlueinvoiceCode(redInfoCode);
            bill.setBlueinvoiceNo(redInfoNo);
            return;
        }
        if (blueInvoiceCode.equals(redInfoCode) && blueInvoiceNo.equals(redInfoNo)) {
            return;
        }
        throw new KDBizException(String.format(ResManager.loadKDString("开票申请单：%1$s,%2$s编号[%3$s]信息表对应的蓝票信息与需要红冲的原蓝票信息不一致，请重新输入", "RedInfoHelper_54", "imc-sim-common"), bill.getBillNo(), billType, bill.getInfoCode()));
    }

    /**
     * Downloads red info through the all-electronic service, 50 records per page. A failed first
     * page returns its error code and message. Each page recomputes totalPage from totalElement,
     * so 120 records give 3 pages. A page without data ends the call with a FAIL response and
     * drops the pages collected before it. On success respData holds the JSON array of all
     * records.
     */
    public static MsgResponse downloadFromRPA(AllEleRedInfoDownLoadRequestDTO request, SaleInfo saleInfo) {

        MsgResponse msgResponse = new MsgResponse();
        request.setRequest_path(AllEleInterfaceTypeEnum.QUERY_INVOICE_RED_INFO.getRequestPath());

        int pageSize = 50;
        request.setPageSize(pageSize);
        int pageNo = 1;
        int totalPage;
        List<AllEleRedInfoDownLoadResponseDTO> responseLists = new ArrayList<>();
        do {
            request.setPage(pageNo);
            AllEleResponseListDTO<AllEleRedInfoDownLoadResponseDTO> response = AllEleServiceHelper.doPostList(saleInfo.getSaleTaxNo(),
                    request, AllEleRedInfoDownLoadResponseDTO.class);
            // A failed page after the first is not reported as such. Its data decides, so an empty
            // reply ends in the "no data" response.
            if (!response.getSuccess() && pageNo == 1) {
                msgResponse.setErrorCode(response.getErrcode());
                msgResponse.setErrorMsg(response.getDescription());
                return msgResponse;
            }
            totalPage = (response.getTotalElement() + pageSize - 1) / pageSize;
            // 获取查询到的列表数据
            List<AllEleRedInfoDownLoadResponseDTO> responseList = response.getData();
            if (CollectionUtils.isEmpty(responseList)) {
                msgResponse.setErrorCode(ErrorType.FAIL.getCode());
                msgResponse.setErrorMsg(ResManager.loadKDString("当前条件查询无红字信息表数据", "RedInfoHelper_55", "imc-sim-common"));
                return msgResponse;
            }
            responseLists.addAll(response.getData());
            log.info(MessageFormat.format("红字信息表电子税局返回,合计:{0},页数:{1},数据:{2}", response.getTotalElement(), pageNo, SerializationUtils.toJsonString(response)));
        } while (++pageNo <= totalPage);
        msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
        msgResponse.setRespData(JSONObject.toJSONString(responseLists));
        return msgResponse;
    }

    /**
     * Works like convertResp93007ToDynamicObject: same lock name, parallel tasks, latch and
     * "save"/"update" grouping. The lock key is the org id alone, and records are matched only by
     * infocode within the org. New records get status "4" when redInvoiceFlag is "Y", otherwise
     * "3".
     */
    public static List<Pair<String, List<DynamicObject>>> convertRpaRedInfoToDynamicObject(
            List<AllEleRedInfoDownLoadResponseDTO> redInfoList, long orgId, SaleInfo taxInfo) {

        String lockKey = String.valueOf(orgId);
        //按组织加锁，避免并发下载
        try (DLock lock = DLock.create(lockKey, "downloadRedConfirmLock")) {
            List<Pair<String, List<DynamicObject>>> pairList = new ArrayList<>();
            if (!lock.tryLock(100)) {
                return pairList;
            }
            if (CollectionUtils.isEmpty(redInfoList)) {
                return pairList;
            }

            List<DynamicObject> existDynamicObjectList = Collections.synchronizedList(new ArrayList<>(redInfoList.size()));
            List<DynamicObject> dynamicObjectList = Collections.synchronizedList(new ArrayList<>(redInfoList.size()));
            ExecutorService executorService = ExecutorServiceHelper.newFixedExcecutorService();
            CountDownLatch countdownlatch = new CountDownLatch(redInfoList.size());
            RequestContext requestContext = RequestContext.get();
            String selectFields = PropertieUtil.getAllPropertiesSplitByComma("sim_red_info", true);
            for (AllEleRedInfoDownLoadResponseDTO rpaRedInfo : redInfoList) {
                Runnable runnable = () -> {
                    try {
                        RequestContext.copyAndSet(requestContext);
                        QFilter qFilter = new QFilter("infocode", "=", rpaRedInfo.getRedConfirmBillNo()).and("org", "=", orgId);
                        DynamicObject redInfo = BusinessDataServiceHelper.loadSingle("sim_red_info", selectFields, qFilter.toArray());
                        if (redInfo == null) {
                            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
                            DynamicObjectUtil.bean2DynamicObject(rpaRedInfo, dynamicObject);
                            //设置申请方相关字段
                            dynamicObject.set("applicant", RedInfoConstant.ApplicantEnum.SALER.getCode());
                            dynamicObject.set("applytaxno", taxInfo.getSaleTaxNo());
                            if (StringUtils.isNotEmpty(rpaRedInfo.getBuyerTaxNo())
                                    && taxInfo.getSaleTaxNo().equals(rpaRedInfo.getBuyerTaxNo())) {
                                dynamicObject.set("applicant", RedInfoConstant.ApplicantEnum.BUYERDEDUCTED.getCode());
                                dynamicObject.set("applytaxno", taxInfo.getSaleTaxNo());
                            }

                            dynamicObject.set("org", orgId);
                            //已开具红票时状态为已红冲
                            if (StringUtils.isNotBlank(rpaRedInfo.getRedInvoiceFlag())
                                    && "Y".equals(rpaRedInfo.getRedInvoiceFlag())) {
                                dynamicObject.set("status", "4");
                            }else{
                                dynamicObject.set("status", "3");
                            }

                            dynamicObject.set("taxorg", orgId);
                            // Passing null puts every new record under the one shared
                            // serial-number lock, with a wait of about a second each. n new
                            // records therefore take at least n seconds however many tasks run.
                            dynamicObject.set("infoserialno", generateRedInfoSerialNo(null));
                            // infodate copies whatever submitdate the bean mapping set.
                            dynamicObject.set("infodate", dynamicObject.get("submitdate"));
                            dynamicObject.set("creater", RequestContext.get().getUserId());
                            dynamicObject.set("createtime", new Date());
                            dynamicObject.set("originaldeduction", BigDecimal.ZERO);
                            dynamicObject.set("infosource", "2");
                            dynamicObject.set("billstatus", BillHelper.getBillStatusByTableName("sim_red_info", "2"));
                            dynamicObject.set("totalamount", dynamicObject.getBigDecimal("invoiceamount")
                                    .add(dynamicObject.getBigDecimal("totaltax")));
                            dynamicObject.set("orderno", UUID.next());
                            dynamicObjectList.add(dynamicObject);
                            DrawerStrategyHelper.setOtherObjDrawers(dynamicObject);
                        } else {
                            //如果已红冲，不需要处理再次更新
                            if (!"4".equals(redInfo.getString("status"))) {
                                // Records with status "4" are left unchanged but still returned
                                // for update. For the others, "Y" sets status "4" and any other
                                // flag sets "3".
                                redInfo.set("infocode", rpaRedInfo.getRedConfirmBillNo());
                                if (StringUtils.isNotBlank(rpaRedInfo.getRedInvoiceFlag()) && "Y".equals(rpaRedInfo.getRedInvoiceFlag())) {
                                    redInfo.set("status", "4");
                                }else{
                                    redInfo.set("status", "3");
                                }
                            }
                            existDynamicObjectList.add(redInfo);
                        }
                    } catch (Exception e) {
                        log.error(String.format("信息表编号%s下载失败", rpaRedInfo.getRedConfirmBillNo()), e);
                    } finally {
                        countdownlatch.countDown();
                    }
                };
                executorService.execute(runnable);
            }
            try {
                countdownlatch.await();
                executorService.shutdown();
            } catch (Exception e) {
                throw new KDBizException(e.toString());
            }
            if (!CollectionUtils.isEmpty(dynamicObjectList)) {
                pairList.add(Pair.of("save", dynamicObjectList));
            }

            if (!CollectionUtils.isEmpty(existDynamicObjectList)) {
                pairList.add(Pair.of("update", existDynamicObjectList));
            }
            return pairList;
        }
    }

    /**
     * Returns the sim_red_info for an accepted confirm bill. When no record exists with the
     * returned number in the confirm bill's org, it creates one and saves it here, unlike the
     * download conversions. It also writes the returned number into redConfirmBill, leaving that
     * object changed for the caller. An existing record is returned as found.
     */
    public static DynamicObject convertRedConfirmBillToRedInfo(DynamicObject redConfirmBill, AllEleRedConfirmBillUploadResponseDTO uploadResponse) {
        String selectFields = PropertieUtil.getAllPropertiesSplitByComma("sim_red_info", true);
        QFilter qFilter = new QFilter("infocode", "=", uploadResponse.getRedConfirmBillNo())
                .and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(redConfirmBill.get("org")));
        DynamicObject redInfo = BusinessDataServiceHelper.loadSingle("sim_red_info", selectFields, qFilter.toArray());
        if (redInfo == null) {
            //确认单编号使用税局返回的编号
            redConfirmBill.set("number", uploadResponse.getRedConfirmBillNo());

            redInfo = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
            DynamicObjectUtil.copyDynamicObject(redConfirmBill, redInfo);
            redInfo.set("invoicetype", redConfirmBill.get("originalinvoicetype"));
            redInfo.set("billstatus", BillHelper.getBillStatusByTableName("sim_red_info", "2"));
            redInfo.set("org", DynamicObjectUtil.getDynamicObjectLongValue(redConfirmBill.get("org")));
            redInfo.set("taxorg", DynamicObjectUtil.getDynamicObjectLongValue(redConfirmBill.get("org")));
            redInfo.set("infoserialno", generateRedInfoSerialNo(null));
            //录入方身份为0时取销方税号，否则取购方税号
            if ("0".equals(redConfirmBill.getString("enteridentity"))) {
                redInfo.set("applytaxno", redConfirmBill.getString("salertaxno"));
            } else {
                redInfo.set("applytaxno", redConfirmBill.getString("buyertaxno"));
            }
            // The returned enter date must have the form yyyy-MM-dd HH:mm:ss.
            redInfo.set("infodate",DateUtils.stringToDate(uploadResponse.getRedConfirmEnterDate(),"yyyy-MM-dd HH:mm:ss"));
            redInfo.set("infocode", uploadResponse.getRedConfirmBillNo());
            // A 20-character originalinvoiceno is split into a 12-character code and an
            // 8-character number: "12345678901234567890" gives code "123456789012" and number
            // "34567890". Other lengths leave both fields as copied from the confirm bill.
            if (StringUtils.isNotEmpty(redConfirmBill.getString("originalinvoiceno")) && redConfirmBill.getString("originalinvoiceno").length() == 20) {
                redInfo.set("originalinvoicecode", redConfirmBill.getString("originalinvoiceno").substring(0, 12));
                redInfo.set("originalinvoiceno", redConfirmBill.getString("originalinvoiceno").substring(12, 20));
            }
            //票源标识
            redInfo.set("infosource", redConfirmBill.getString("source"));
            redInfo.set("originaldeduction", BigDecimal.ZERO);
            // Status "3" is set without reading any audit status from the upload response.
            redInfo.set("status", "3");
            ImcSaveServiceHelper.save(redInfo);
        }
        return redInfo;
    }

}
