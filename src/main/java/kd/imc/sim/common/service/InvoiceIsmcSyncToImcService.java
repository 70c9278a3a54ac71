/*
 * Syncs invoice-file status back from the face-sheet service into sim_vatinvoice records.
 * getNeedSyncPDFStatusInvoice selects recent invoices that still wait for a file. A sync response
 * goes to handleResponseSuccess, which splits it into a fail list and a success list. Failed
 * orders are reset to ofdstatus "0". Succeeded orders get ofdstatus "1" plus their file and
 * snapshot URLs inside a transaction, and after that block the same saved objects drive callbacks,
 * email/SMS, repair-row deletion and asynchronous IssueInvoiceService.invokeRimSaveInvoice calls.
 * CacheHelper holds state shared across calls: per-order counters, a repeat-query flag and an
 * email send marker.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.constant.systemsetting.CallBackTypeEnum;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.helper.ConfigCacheHelper;
import kd.imc.bdm.common.helper.DeviceHelper;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.RequestUtils;
import kd.imc.bdm.common.util.SendMsgEmailService;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 同步面单数据
 */
public class InvoiceIsmcSyncToImcService {
    private static final Log LOGGER = LogFactory.getLog(InvoiceIsmcSyncToImcService.class);

    /**
     * Prefix of the per-order counter key kept in CacheHelper; the full key is this prefix
     * followed by the order number.
     */
    public static final String FAIL_PREFIX = "OFD_FAIL";
    /**
     * Prefix of the flag key written when a sync carrying an order number returns no successes;
     * the stored value is this same string.
     */
    public static final String REPEAT_QUERY = "REAPEAT_SYNC";
    /**
     * Lifetime passed to CacheHelper.put for the per-order counters: 120 * 60 = 7200.
     */
    public static final Integer CACHE_TIME = 120 * 60;

    /**
     * 获取需要同步拉取面单的底账数据
     *
     * @return
     */
    public static DynamicObject[] getNeedSyncPDFStatusInvoice() {
        // 开票状态过滤，并排除指定的购方类型
        QFilter qFilter1 = InvoiceQFilterUtil.getInvoiceStatusQFilter();
        // Rows whose buyertype is one of these three codes are excluded, on top of the status
        // filter from InvoiceQFilterUtil.
        qFilter1.and("buyertype", "not in", new String[]{"2", "8", "9"});
        // Only whether this setting is blank matters below: any non-blank value adds ofdstatus "3"
        // to the candidates.
        String syncStatus = ImcConfigUtil.getValue("needSyncNotNeed", "needSyncNotNeed");

        QFilter qFilter2 = new QFilter("ofdstatus", "=", "0");
        // The ofdstatus set depends on two switches, and each later branch replaces the earlier
        // filter. Neither switch gives {0}, volume PDF only gives {0,2}, the sync setting only
        // gives {0,3}, and both give {0,3,2}.
        boolean volumeCreatePdf = "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF));
        if (volumeCreatePdf) {
            qFilter2 = new QFilter("ofdstatus", "in", new String[]{"0", "2"});
        }
        if (StringUtils.isNotBlank(syncStatus)) {
            qFilter2 = new QFilter("ofdstatus", "in", new String[]{"0", "3"});
            if (volumeCreatePdf) {
                qFilter2 = new QFilter("ofdstatus", "in", new String[]{"0", "3", "2"});
            }
        }

        // A configured 0 falls back to 120, and any other value is negated. For example, 48
        // becomes -48, so createtime must be no earlier than DateUtils.addHour(now, -48).
        int value = ConfigCacheHelper.getIntegerValueByParamConfig("sim_query_no_pdf_invoice_recent");
        if (value == 0) {
            value = -120;
        } else {
            value = -value;
        }
        QFilter qFilter3 = new QFilter("createtime", ">=", DateUtils.addHour(new Date(), value));
        QFilter[] qFilters = new QFilter[]{qFilter1, qFilter2, qFilter3};

        // Loads only the listed fields, newest id first, capped at 1000 rows, so any further
        // matches are not returned by this call.
        return BusinessDataServiceHelper.load("sim_vatinvoice",
                "orderno,skm,checkcode,invoicetype,invoiceno,invoicecode,jqbh,issuesource,terminalno",
                qFilters, "id desc", 0, 1000);
    }


    /**
     * 调面单的方法发送请求
     *
     * @param jsonArray   发送参数
     * @param syncOrderNo 同步流水号
     * @return
     */
    @SdkDeprecated
    public static boolean executeSyncIsmcInvoice(Object jsonArray, String syncOrderNo) {
        // Each call uses a fresh UUID as the request id. The success code is compared ignoring
        // case, and any other code returns false without touching invoice data.
        MsgResponse msgResponse = RequestUtils.doRequest(UUID.next(), "SimSyncInvoiceStatus", jsonArray);
        if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
            // 返回处理
            handleResponseSuccess(msgResponse, syncOrderNo);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 针对返回地址处理的逻辑
     *
     * @param msgResponse 回传参数
     * @param syncOrderNo
     */
    public static void handleResponseSuccess(MsgResponse msgResponse, String syncOrderNo) {
        String respData = msgResponse.getRespData();
        JSONObject dataMap = JSONObject.parseObject(respData);
        // Both arrays are read from the JSON body; entries carry orderno, and success entries also
        // carry the fileurl and snapshoturl read later in setInvoiceFileUrl.
        JSONArray ofdStatusFailList = dataMap.getJSONArray("ofdStatusFailList");
        JSONArray ofdStatusSuccessList = dataMap.getJSONArray("ofdStatusSuccessList");

        // 无重复调用的标志
        if (StringUtils.isNotBlank(syncOrderNo) && ofdStatusSuccessList.size() == 0) {
            // A sync order number that produced no successes is flagged in the cache for 60 under
            // REPEAT_QUERY + syncOrderNo.
            CacheHelper.put(REPEAT_QUERY + syncOrderNo, REPEAT_QUERY, 60);
        }

        // 修改为失败状态
        if (ofdStatusFailList.size() > 0) {
            LOGGER.info("ofdStatusFailList size: " + ofdStatusFailList.size());
            // Failed orders are saved back to ofdstatus "0" outside the transaction opened below.
            // "0" is in every ofdstatus set that getNeedSyncPDFStatusInvoice can select.
            updateUploadOrOFDStatusList(ofdStatusFailList, "ofdstatus", "0");
        }
        // 修改为成功状态
        if (ofdStatusSuccessList.size() > 0) {
            LOGGER.info("ofdStatusSuccessList size: " + ofdStatusSuccessList.size());

            // 成功的批量更新
            DynamicObject[] dynamicObjects;
            // The success update runs in a required transaction. On error it is marked for
            // rollback and rethrown, so the callbacks, messages and deletions below run only when
            // the save did not throw.
            try (TXHandle tx = TX.required()) {
                try {
                    dynamicObjects = updateUploadOrOFDStatusList(ofdStatusSuccessList, "ofdstatus", "1");
                } catch (Exception t) {
                    LOGGER.error("InvoiceIsmcSyncToImcServiceFail:" + t.getMessage(), t);
                    tx.markRollback();
                    throw t;
                }
            }
            // Callbacks are sent when the system-source callback type is AFTER_PDF or
            // volume-invoice PDF creation is on. A failure here is only logged, so the remaining
            // steps still run.
            try {
                String systemSourceCallbackType = ConfigCacheHelper.getCacheValue("sim_system_source_callback_type");
                LOGGER.info("ofdStatusSuccessList systemSourceCallbackType: " + systemSourceCallbackType);
                boolean volumnCreatePdf = "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF));
                boolean isAfterPdf = CallBackTypeEnum.AFTER_PDF.getCode().equals(systemSourceCallbackType);
                if (CallBackTypeEnum.AFTER_PDF.getCode().equals(systemSourceCallbackType)
                        || "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF))) {
                    electricalInvoiceAsyncSendOpenInvoiceCallBack(dynamicObjects, isAfterPdf, volumnCreatePdf);
                }
            } catch (Exception e) {
                LOGGER.error("InvoiceIsmcSyncToImcServiceSendCallBackFail:" + e.getMessage(), e);
            }

            // dynamicObjects holds what updateUploadOrOFDStatusList loaded by order number, which
            // can be fewer than the success list if some order numbers match no record.
            if (dynamicObjects.length > 0) {
                // 需要发短信和邮件的发票
                Set<DynamicObject> needSendSet = Arrays.stream(dynamicObjects).filter(
                        o -> StringUtils.isNotBlank(o.getString("fileurl"))
                                && String.valueOf(o.getString("fileurl")).startsWith("http")).collect(Collectors.toSet());
                // Only invoices whose saved fileurl starts with "http" are kept. Paper and
                // virtual-UKey invoices that setInvoiceFileUrl rewrote to a /dim/invoice/ path
                // therefore get no email or SMS.
                dealWithEmailOrSms(needSendSet.toArray(new DynamicObject[0]));
                // 删除掉修复数据
                deleteRepairData(dynamicObjects);
                // 需要调用税源的发票
                RequestContext context = RequestContext.get();
                // The RequestContext is captured on this thread and copied into each pool task,
                // because the work runs on ThreadPoolsHelper threads. One task is queued per saved
                // invoice, and no task's outcome is awaited.
                for (DynamicObject dynamicObject : dynamicObjects) {
                    ThreadPoolsHelper.invokeRimSaveInvoiceThreadPool.execute(() -> {
                        RequestContext.copyAndSet(context);
                        IssueInvoiceService.invokeRimSaveInvoice(dynamicObject);
                    });
                }
            }
        }
    }

    /**
     * Removes the sim_repair_invoice rows whose invoicepk equals the primary key of any invoice
     * just marked successful.
     */
    private static void deleteRepairData(DynamicObject[] dynamicObjects) {
        ArrayList<Object> billPks = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            billPks.add(dynamicObject.getPkValue());
        }
        QFilter deleteFilter = new QFilter("invoicepk", "in", billPks.toArray());
        DeleteServiceHelper.delete("sim_repair_invoice", deleteFilter.toArray());
    }


    /**
     * 批量获取进行更新操作
     *
     * @param statusList  fail/success List<{orderno,fileurl,snapshoturl}>
     * @param updateEntry 更新字段
     */
    public static DynamicObject[] updateUploadOrOFDStatusList(JSONArray statusList, String updateEntry, String status) {
        // statusMap maps each order number to its response entry for setInvoiceFileUrl; if an
        // order number repeats, the last entry wins.
        HashMap<String, JSONObject> statusMap = new HashMap<>();
        // 缓存key：失败前缀+开票流水号，缓存value：计数
        for (Object o : statusList) {
            JSONObject json = (JSONObject) o;
            String orderNo = json.getString("orderno");
            statusMap.put(orderNo, json);
            String cacheKey = FAIL_PREFIX + orderNo;
            // Every entry, whether from the fail list or the success list, bumps a counter under
            // FAIL_PREFIX + orderno. A first sighting stores "0" and later ones add one (for
            // example "2" becomes "3"), and each put renews CACHE_TIME. A non-numeric value is
            // logged and left as it is.
            String cacheValue = CacheHelper.get(cacheKey);
            if (StringUtils.isNotBlank(cacheValue)) {
                try {
                    // 计数加一
                    CacheHelper.put(cacheKey, String.valueOf(Integer.parseInt(cacheValue) + 1), CACHE_TIME);
                } catch (Exception e) {
                    LOGGER.error("updateUploadOrOFDStatusList" + e.getMessage(), e);
                }
            } else {
                CacheHelper.put(cacheKey, "0", CACHE_TIME);
            }
        }

        // Reloads the matching invoices with every sim_vatinvoice property, so the save and the
        // later callbacks and messages have all fields available.
        DynamicObject[] dynamicObjects = getDynamicObjects(statusList);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // 更改状态标志
            dynamicObject.set(updateEntry, status);
            // Only status "1" copies URLs from the response; the fail path changes just the status
            // field.
            if ("1".equals(status)) {
                setInvoiceFileUrl(statusMap, dynamicObject);
            }
        }
        // All loaded rows are saved in one call, and the same array is returned to the caller.
        SaveServiceHelper.save(dynamicObjects);
        return dynamicObjects;
    }

    /**
     * 蓝票推送业务状态变更回调
     *
     * @param dynamicObjects 发票信息动态对象
     * @param isAfterPdf     生成pdf后回调
     * @param volumnCreatePdf
     */
    private static void electricalInvoiceAsyncSendOpenInvoiceCallBack(DynamicObject[] dynamicObjects, boolean isAfterPdf, boolean volumnCreatePdf) {
        for (DynamicObject invoiceDynamicObject : dynamicObjects) {
            // An invoice is skipped when the callback type is not AFTER_PDF, volume PDF creation
            // is on and the invoice is not a paper volume invoice. The caller gets here only when
            // one of those two switches is set, so without AFTER_PDF only paper volume invoices go
            // on.
            if (!isAfterPdf && (volumnCreatePdf && !InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("invoicetype")))) {
                continue;
            }
            // The setting is read again for each invoice instead of using volumnCreatePdf. With it
            // on, a paper volume invoice qualifies alongside the electronic special and normal
            // types.
            boolean isVolumnCreatePdf = "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF))
                    && InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("invoicetype"));
            if (InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("invoicetype"))
                    || InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("invoicetype"))
                    || isVolumnCreatePdf) {
                LOGGER.info("生成完PDF发票回调 " + invoiceDynamicObject.getString("invoiceno"));
                String businessType = OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode();
                // 清单开具的pdf且发票状态为6时，回调作废
                if (InvoiceUtils.isVolumeInvCreatePdf(invoiceDynamicObject)) {
                    // The business type defaults to INVOICE_OPEN and becomes INVOICE_CANCEL only
                    // for a volume-created PDF whose invoicestatus is "6". systemsource selects
                    // the callback target.
                    if ("6".equals(invoiceDynamicObject.getString("invoicestatus"))) {
                        businessType = OpenApiCallbackInterfaceCodeEnum.INVOICE_CANCEL.getCode();
                    }
                }
                CallbackHelperUtil.sendCallbackMessage(invoiceDynamicObject, invoiceDynamicObject.getString("systemsource"), businessType);
            }
        }
    }

    /**
     * 获取到回传的拉取的url
     *
     * @param statusMap
     * @param invoice
     */
    private static void setInvoiceFileUrl(HashMap<String, JSONObject> statusMap, DynamicObject invoice) {
        // Looks up the response entry by the invoice's orderno; getDynamicObjects loaded only
        // order numbers taken from the same list.
        JSONObject jsonObject = statusMap.get(invoice.getString("orderno"));
        String fileUrl = jsonObject.getString("fileurl");
        String snapShortUrl = jsonObject.getString("snapshoturl");
        String invoiceType = invoice.getString("invoicetype");

        if (InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode().equals(invoiceType)
                || InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode().equals(invoiceType)) {
            LOGGER.info(String.format("InvoiceIsmcSyncToImcService %s 对应文件的下载地址：%s,快照下载地址：%s", invoice.getString("orderno"),
                    fileUrl, snapShortUrl));
        }
        // The response URLs are stored first, and fillPdfUrl derives any pdffileurl from them
        // before the override below. For paper or virtual-UKey invoices, pdffileurl therefore
        // keeps a response-based value while fileurl and snapshoturl are replaced.
        invoice.set("fileurl", fileUrl);
        invoice.set("snapshoturl", snapShortUrl);
        // 针对ofd格式的
        fillPdfUrl(invoice, fileUrl);
        boolean isVolumnCreatePdf = "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF))
                && InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoice.getString("invoicetype"));
        // 清单开具的pdf，保留回传的地址
        if (isVolumnCreatePdf) {
            return;
        }
        // 纸票或虚拟UKey开具的发票，改用约定的文件路径
        boolean isPaperInvoice = InvoiceUtils.isPaperInvoice(invoice.getString("invoicetype"));
        // Paper types and issuesource "3" get fixed storage paths, except the volume-PDF case that
        // returned above.
        boolean isVirtualUkey = "3".equals(invoice.getString("issuesource"));
        if (isPaperInvoice || isVirtualUkey) {
            String taxNo = invoice.getString("salertaxno");
            // Specialtype "02" uses the buyer's tax number instead of the seller's.
            if ("02".equals(invoice.getString("specialtype"))) {
                taxNo = invoice.getString("buyertaxno");
            }
            String orderNo = invoice.getString("orderno");
            String prefix = "/dim/invoice/" + taxNo + File.separator;
            // With "/" as File.separator, tax number T1 and order number AB123 give
            // /dim/invoice/T1/pdf/AB/AB123.pdf and /dim/invoice/T1/jpg/AB/AB123.jpg. The order
            // number needs at least two characters.
            String suffix = File.separator + orderNo.substring(0, 2) + File.separator + orderNo;
            invoice.set("fileurl", prefix + "pdf" + suffix + ".pdf");
            invoice.set("snapshoturl", prefix + "jpg" + suffix + ".jpg");
        }
    }

    public static void fillPdfUrl(DynamicObject invoice, String fileUrl) {
        // For devices DeviceHelper reports as OFD, pdffileurl is set only when the URL contains
        // both "chinatax" and "type=3", and is otherwise left unchanged. For other devices it
        // simply mirrors fileUrl.
        if (DeviceHelper.isOfdDevice(invoice.getString("issuesource"))) {
            // 如果是中国税务才需要，判断pdf地址
            if (fileUrl.contains("chinatax") && fileUrl.contains("type=3")) {
                invoice.set("pdffileurl", getPdfUrl(fileUrl));
            }
        } else {
            invoice.set("pdffileurl", fileUrl);
        }
    }

    public static String getPdfUrl(String fileUrl) {
        // String.replace swaps every occurrence, and the recursive check repeats until no "type=3"
        // remains. For example, ...?type=3 becomes ...?type=12.
        fileUrl = fileUrl.replace("type=3", "type=12");
        if (fileUrl.contains("type=3")) {
            return getPdfUrl(fileUrl);
        } else {
            return fileUrl;
        }
    }


    public static DynamicObject[] getDynamicObjects(JSONArray list) {
        ArrayList<String> orderNoList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = list.getJSONObject(i);
            String orderNo = jsonObject.getString("orderno");
            orderNoList.add(orderNo);
        }

        // A single query uses an "in" filter over all the order numbers. Records come back in the
        // store's order rather than the list's, and an order number with no record is simply
        // absent.
        QFilter orderNoFilter = new QFilter("orderno", "in", orderNoList);

        return BusinessDataServiceHelper.load("sim_vatinvoice",
                PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice"),
                orderNoFilter.toArray());
    }

    /**
     * 处理邮件或者手机
     *
     * @param ofdSuccessDynamicObjects
     */
    private static void dealWithEmailOrSms(DynamicObject[] ofdSuccessDynamicObjects) {
        // Runs only on invoices whose fileurl starts with http. The send-marker key joins
        // invoicecode and invoiceno.
        for (DynamicObject invoiceObj : ofdSuccessDynamicObjects) {
            LOGGER.info(String.format("开票发送邮件短信 发票代码：%s 发票号码：%s", invoiceObj.getString("invoicecode"), invoiceObj.getString("invoiceno")));
            String redisKey = String.format("email_send_times%s%s", invoiceObj.getString("invoicecode"), invoiceObj.getString("invoiceno"));
            String sendTimes = CacheHelper.get(redisKey);
            LOGGER.info("开票发送邮件短信 sendTimes " + sendTimes + ", pushStatus: " + invoiceObj.getString("pushstatus"));
            ImmutableSet<String> etcInvoiceSet =
                    ImmutableSet.of(
                            InvoiceType.getCodeByDesc("电子普通发票"),
                            InvoiceType.getCodeByDesc("电子专用发票")
                    );
            // 发送条件：首次发送的电子发票或清单开具的pdf，且为蓝票或购方类型为4的红票
            if (((StringUtils.isBlank(sendTimes)  // 第一次
                    && etcInvoiceSet.contains(String.valueOf(invoiceObj.get("invoicetype"))))  // etc发票
                    || InvoiceUtils.isVolumeInvCreatePdf(invoiceObj))  // 清单开票的pdf生成
                    && (IssueType.BLUE_INVOICE.getTypeCode().equals(invoiceObj.get("issuetype"))
                    || (IssueType.RED_INVOICE.getTypeCode().equals(invoiceObj.get("issuetype"))  // 蓝字与红字且个人
                    && "4".equals(invoiceObj.getString("buyertype"))))) {
                // Sends when the invoice is blue, or red with buyertype "4", and it is either an
                // electronic normal or special invoice with no marker yet, or a volume-created
                // PDF, which ignores the marker. After sending, the marker is set to "1" for 120
                // to block a repeat send.
                SendMsgEmailService.sendMultiMsgJson(invoiceObj, invoiceObj.getString("buyerphone"), invoiceObj.getString("buyeremail"));
                // 120S内，不会后续重发二次
                CacheHelper.put(redisKey, "1", 120);
            }
        }
    }
}
