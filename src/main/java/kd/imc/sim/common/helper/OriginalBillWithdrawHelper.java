package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.OperationConstant;
import kd.imc.bdm.common.dto.CallbackRequestVo;
import kd.imc.bdm.common.helper.EasBusinessHelper;
import kd.imc.bdm.common.helper.FiInvoiceCallbackHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.constant.OpenApiInterfaceCodeEnum;
import kd.imc.sim.common.constant.SimCommonConstant;
import kd.imc.sim.common.vo.openapi.BillWithDrawVo;

public class OriginalBillWithdrawHelper {
    private static final Log LOGGER = LogFactory.getLog(OriginalBillWithdrawHelper.class);

    private static final String KD_IMC_SIM_COMMON = "imc-sim-common";

    /**
     * 单据回撤
     */
    public static void notice2BusSys(AbstractListPlugin listPlugin) {
        ListSelectedRowCollection rows = ((IListView) listPlugin.getView()).getSelectedRows();
        // 根据勾选的行，查询开票申请单
        DynamicObject[] selOriBillList = BusinessDataServiceHelper.load("sim_original_bill",
                String.join(",", "confirmstate", "billsource", "systemsource", "salertaxno", "id", "billno", "orgid"),
                new QFilter("id", "in", rows.getPrimaryKeyValues()).toArray());
        // 回撤的原始单据必须是未认领单据/过滤掉非法数据
        selOriBillList = Arrays.stream(selOriBillList).filter(l -> "0".equals(l.getString("confirmstate"))
                        && ("2".equals(l.getString("billsource")) || "3".equals(l.getString("billsource")) || "8".equals(l.getString("billsource"))))
                .collect(Collectors.toList()).toArray(new DynamicObject[]{});
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("\u5355\u636e\u56de\u64a4\u901a\u77e5\u4e1a\u52a1\u7cfb\u7edf\u7684\u6570\u636e\u662f\uff1a%s", SerializationUtils.toJsonString(selOriBillList)));
        }
        // Returning here also skips clearing the selection and refreshing the list.
        if (selOriBillList.length == 0) {
            return;
        }
        Map<String, List<DynamicObject>> groupMap = Arrays.stream(selOriBillList)
                .collect(Collectors.groupingBy(bill -> bill.getString("systemsource")));
        // Any exception in the loop is caught below, marks this transaction for rollback and is
        // shown as a tip, so nothing reaches the caller. The rollback covers only database work
        // here; requests already sent to other systems for earlier groups stay sent.
        try (TXHandle tx = TX.required()) {
            try {
                Set<Map.Entry<String, List<DynamicObject>>> entries = groupMap.entrySet();
                for (Map.Entry<String, List<DynamicObject>> entry : entries) {
                    String systemSource = entry.getKey();
                    //如果单据中存系统来源为空的数据 跳过不处理
                    if (StringUtils.isBlank(systemSource)) {
                        continue;
                    }
                    List<DynamicObject> bills = entry.getValue();
                    for (DynamicObject bill : bills) {
                        String issueCacheKey = CacheHelper
                                .get(DynamicObjectUtil.getDynamicObjectLongValue(bill.get("orgid")) + "!!!" + bill.getString("billno"));
                        String processCacheKey = CacheHelper.get(bill.getPkValue() + "workbench");
                        // Every bill in the group is checked before anything is sent, so one bill
                        // with either cache entry aborts the whole withdrawal. Keys are orgid +
                        // "!!!" + billno (org 100, bill "A1" gives "100!!!A1") and pk +
                        // "workbench" (pk 123 gives "123workbench"); the variables hold the cached
                        // values, not the keys.
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(issueCacheKey)
                                || org.apache.commons.lang3.StringUtils.isNotBlank(processCacheKey)) {
                            throw new KDBizException(ResManager.loadKDString("\u5220\u9664\u5931\u8d25\uff0c\u5f00\u7968\u7533\u8bf7\u5355\u6b63\u5728\u5f00\u7968\u5904\u7406\u4e2d\uff0c\u65e0\u6cd5\u5220\u9664\uff01", "OriginalBillWithdrawHelper_10", KD_IMC_SIM_COMMON, new Object[0]));
                        }
                    }
                    // 来源为应收开票时，调用应收服务接口单据回撤的逻辑
                    if (CallbackHelperUtil.isFromArIssueBill(systemSource)) {
                        // The receivable path takes the whole group, whatever the billsource of
                        // each bill.
                        notice2Fi(bills);
                    } else {
                        List<DynamicObject> list = new ArrayList<>(bills.size());
                        List<DynamicObject> botpList = new ArrayList<>(bills.size());
                        for (DynamicObject bill : bills) {
                            // After the filter above, only billsource "2" reaches the else branch
                            // and is sent as a notice.
                            if ("3".equals(bill.getString("billsource")) || "8".equals(bill.getString("billsource"))) {
                                botpList.add(bill);
                            } else {
                                list.add(bill);
                            }
                        }
                        // 单据来源为botp的，回推单据中心并删除单据
                        if (!CollectionUtils.isEmpty(botpList)) {
                            // The bill center is unlocked before the bills are deleted. Only
                            // BILL_CENTER bills are sent there; the others are deleted directly.
                            dealBillWriteToBillCenter(botpList);
                            deleteBotpBill(botpList);
                        }
                        // 其余单据通知业务系统回撤
                        if (!CollectionUtils.isEmpty(list)) {
                            notice2Sys(list, systemSource);
                        }
                    }
                }
                // Logs the full filtered selection, including groups skipped for a blank source.
                BillRollbackHelper.saveAppLog(listPlugin, Arrays.asList(selOriBillList), "sim_original_bill");
                listPlugin.getView().showSuccessNotification(ResManager.loadKDString("\u5df2\u63d0\u4ea4\u56de\u64a4\u6210\u529f", "OriginalBillWithdrawHelper_0", KD_IMC_SIM_COMMON, new Object[0]),
                        3000);
            } catch (Exception e) {
                tx.markRollback();
                LOGGER.error(String.format("\u5f00\u7968\u7533\u8bf7\u5355\u56de\u64a4\u5f02\u5e38\uff1a%s", e.getMessage()), e);
                listPlugin.getView().showTipNotification(
                        String.format(ResManager.loadKDString("\u5f00\u7968\u7533\u8bf7\u5355\u56de\u64a4\u5f02\u5e38\uff1a%s", "OriginalBillWithdrawHelper_1", KD_IMC_SIM_COMMON, new Object[0]), e.getMessage()),
                        SimCommonConstant.SHOW_TIME);
            }
        }
        // Runs after both success and a caught failure, so the list always shows the state after
        // any rollback.
        BillList list = (BillList) listPlugin.getView().getControl("billlistap");
        list.clearSelection();
        list.refresh();
    }

    /**
     * 已经写入回到单据中心的原始单据 单据回推
     */
    private static void dealBillWriteToBillCenter(List<DynamicObject> botpList) {
        List<Long> originalIdList = new ArrayList<>(botpList.size());
        for (DynamicObject originalBill : botpList) {
            String systemSource = originalBill.getString("systemsource");
            // Called once per systemsource group, so either all of these bills match or none do.
            if ("BILL_CENTER".equals(systemSource)) {
                originalIdList.add(originalBill.getLong("id"));
            }
        }
        // 回推执行
        if (!originalIdList.isEmpty()) {
            DispatchServiceHelper.invokeBizService("imc", "sim", "BillCenterCallBackServiceImpl", "dealUnLockBillMethod", new Object[]{originalIdList});
            LOGGER.info("dealBillWriteToBillCenter\u6267\u884c\u6210\u529f\uff01");
        }
    }

    /**
     * 通知业务系统应收系统
     */
    private static void notice2Fi(List<DynamicObject> objList) throws IOException {
        // 通知业务系统应收系统的数据 当前还支持查询多个单据号运行
        List<JSONObject> noticeBillNos = new ArrayList<>(objList.size());
        // The ids are collected up front so the bills can be deleted only after the receivable
        // side reports success.
        Object[] ids = new Object[objList.size()];
        for (int i = 0; i < objList.size(); i++) {
            ids[i] = objList.get(i).getLong("id");
            JSONObject jObj = new JSONObject();
            jObj.put("billNo", objList.get(i).getString("billno"));
            jObj.put("interfaceCode", "BILL_WITH_DRAW");
            noticeBillNos.add(jObj);
        }
        String resultStr;
        // When the receivable service is deployed it is called in-process. Otherwise the HTTP
        // callback configured per tax number is used, with an access token fetched first.
        if (FiInvoiceCallbackHelper.arBizServiceExist()) {
            String noticeBillNoStr = JSONObject.toJSONString(noticeBillNos);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("\u8c03\u7528\u5e94\u6536\u5fae\u670d\u52a1\u8bf7\u6c42\u53c2\u6570 : [%s]", noticeBillNoStr));
            }
            resultStr = (String) DispatchServiceHelper.invokeBizService("fi", "ar", "IssueInvoiceService",
                    "issueInvoice", new Object[]{noticeBillNoStr});
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("\u8c03\u7528\u5e94\u6536\u5fae\u670d\u52a1\u8fd4\u56de : [%s]", resultStr));
            }
        } else {
            /* 从当前单据取到销售方纳税人识别号 */
            String taxNo = objList.get(0).getString("salertaxno");
            // 为空的时候为兜底地址
            taxNo = StringUtils.isBlank(taxNo) ? "" : taxNo;
            DynamicObject invsmCallbackObj = FiInvoiceCallbackHelper.getFiCallbackConfig(taxNo);
            if (null == invsmCallbackObj) {
                throw new KDBizException(ResManager.loadKDString("\u672a\u914d\u7f6e\u5e94\u6536\u4e1a\u52a1\u7cfb\u7edf\u539f\u59cb\u5355\u636e\u56de\u64a4\u901a\u77e5\u5730\u5740", "OriginalBillWithdrawHelper_2", KD_IMC_SIM_COMMON, new Object[0]));
            }
            Map<String, Object> rMap = FiInvoiceCallbackHelper.getAccessToken(invsmCallbackObj);
            // A non-blank msg from the token call means it failed; it is logged and raised instead
            // of posting without a token.
            if (StringUtils.isNotBlank(rMap.get("msg"))) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info(String.format("\u5355\u636e\u56de\u64a4\u8c03\u7528\u5e94\u6536\u4e1a\u52a1\u7cfb\u7edf\u83b7\u53d6AccessToken\u53d1\u751f\u5f02\u5e38\uff1a%s", rMap.get("msg")));
                }
                throw new KDBizException(
                        String.format(ResManager.loadKDString("\u5355\u636e\u56de\u64a4\u8c03\u7528\u5e94\u6536\u4e1a\u52a1\u7cfb\u7edf\u83b7\u53d6AccessToken\u53d1\u751f\u5f02\u5e38\uff1a%s", "OriginalBillWithdrawHelper_3", KD_IMC_SIM_COMMON, new Object[0]), rMap.get("msg")));
            }
            // Built as the config's issue value followed by "?access_token=" and the token
            // returned above.
            String noticeUrl = invsmCallbackObj.getString("issue").concat("?access_token=")
                    .concat(String.valueOf(rMap.get("accessToken")));
            JSONObject noticeData = new JSONObject();
            noticeData.put("datas", noticeBillNos);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("\u5355\u636e\u56de\u64a4\u901a\u77e5\u5e94\u6536\u4e1a\u52a1\u7cfb\u7edf\u8bf7\u6c42\u62a5\u6587\u662f\uff1a%s", noticeData.toJSONString()));
            }
            resultStr = HttpUtil.doPostJson(noticeUrl, null, null, noticeData.toJSONString());
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("\u5355\u636e\u56de\u64a4\u901a\u77e5\u5e94\u6536\u4e1a\u52a1\u7cfb\u7edf\u8fd4\u56de\u62a5\u6587\u662f\uff1a%s", resultStr));
            }
        }
        if (StringUtils.isNotBlank(resultStr)) {
            JSONObject rObj = JSON.parseObject(resultStr);
            if (rObj.containsKey("success")) {
                // 成功的情况下执行删除操作
                if (Boolean.TRUE.equals(rObj.get("success"))) {
                    deleteBills(ids);
                    return;
                }

            }

        }
        throw new KDBizException(String.format(ResManager.loadKDString("\u56de\u9000\u4e0a\u6e38\u5355\u636e\u5931\u8d25 %s", "OriginalBillWithdrawHelper_7", KD_IMC_SIM_COMMON, new Object[0]), resultStr));
    }

    private static void notice2Sys(List<DynamicObject> bills, String systemSource) {
        // 构建请求
        CallbackRequestVo request = buildWithdrawRequest(bills, systemSource);
        try {
            // Stays empty when a non-http callback has fewer than four comma-separated parts,
            // which then fails as an empty result.
            String result = "";
            // easCallBackConfig 存在请求地址为 eas
            DynamicObject easCallBackConfig = BusinessDataServiceHelper.loadSingle("invsm_callback_config",
                    PropertieUtil.getAllPropertiesSplitByComma("invsm_callback_config"),
                    new QFilter("business_system_code", "=", systemSource).toArray());
            if (easCallBackConfig != null) {
                result = getPostResult(easCallBackConfig, request, systemSource);
            } else {
                // 通过系统来源查询业务系统
                DynamicObject busSystemObj = CallbackHelperUtil.getBusinessSystemByCode(systemSource);
                if (null == busSystemObj) {
                    throw new KDBizException(ResManager.loadKDString("\u672a\u67e5\u8be2\u5230\u4e1a\u52a1\u7cfb\u7edf\u56de\u8c03\u914d\u7f6e", "OriginalBillWithdrawHelper_4", KD_IMC_SIM_COMMON, new Object[0]));
                }

                // 开票申请单的单据编号
                String billNo = bills.get(0).getString("billno");
                String callbackUrl = busSystemObj.getString("callback_url");
                if (StringUtils.isBlank(callbackUrl)) {
                    throw new KDBizException(
                            String.format(ResManager.loadKDString("\u5f00\u7968\u7533\u8bf7\u5355\u3010%s\u3011\u56de\u63a8\u4e1a\u52a1\u7cfb\u7edf\u5730\u5740\u4e0d\u5b58\u5728", "OriginalBillWithdrawHelper_5", KD_IMC_SIM_COMMON, new Object[0]), billNo));
                }
                LOGGER.info("\u5355\u636e\u56de\u64a4Api request url  " + callbackUrl);
                // The prefix check is case-sensitive; anything else is taken as a service address.
                if (callbackUrl.startsWith("https:") || callbackUrl.startsWith("http:")) {
                    result = HttpUtil.doPostJson(callbackUrl, null, null, JSON.toJSONString(request));
                } else {
                    // 非http地址时，回调地址为逗号分隔的微服务调用参数
                    String[] configs = callbackUrl.split(",");
                    if (configs.length >= 4) {
                        Map<String, Object> requestDataMap = new HashMap<>(4);
                        requestDataMap.put("interfaceCode", request.getInterfaceCode());
                        requestDataMap.put("data", request.getData());
                        Object resultObj = DispatchServiceHelper.invokeService(configs[0], configs[1], configs[2],
                                configs[3], new Object[]{requestDataMap});
                        // Non-string service results are serialized to JSON so that the same
                        // parsing below applies to both paths.
                        if (resultObj instanceof String) {
                            result = (String) resultObj;
                        } else {
                            result = SerializationUtils.toJsonString(resultObj);
                        }
                    }
                }
                LOGGER.info("\u5355\u636e\u56de\u64a4Api response " + result);
            }
            if (StringUtils.isEmpty(result)) {
                throw new KDBizException(ResManager.loadKDString("\u56de\u9000\u4e0a\u6e38\u5355\u636e\u5931\u8d25 : \u8bf7\u6c42\u56de\u64a4\u63a5\u53e3\u8fd4\u56de\u7ed3\u679c\u4e3a\u7a7a", "OriginalBillWithdrawHelper_6", KD_IMC_SIM_COMMON, new Object[0]));
            } else {
                JSONObject jsonObject = JSON.parseObject(result);
                // An EAS response must pass the errCode check and is then also run through the
                // generic check below. So it must also carry code or errorCode, or it fails as
                // undocumented output.
                if (easCallBackConfig != null) {
                    // 兼容eas发送失败判断逻辑
                    if (!ApiErrCodeEnum.OK.getCode().equals(jsonObject.getString("errCode"))) {
                        throw new KDBizException(
                                String.format(ResManager.loadKDString("\u56de\u9000\u4e0a\u6e38\u5355\u636e\u5931\u8d25 %s", "OriginalBillWithdrawHelper_7", KD_IMC_SIM_COMMON, new Object[0]), jsonObject.getString("description")));
                    }
                    EasBusinessHelper.handleEasResponse(jsonObject);

                }
                // 普通业务系统接入通用回撤接口
                if (jsonObject.containsKey("code") || jsonObject.containsKey("errorCode")) {
                    // Either field is enough: code equal to the OK code, or errorCode "0". A
                    // response carrying only errorCode passes only when it is "0".
                    if (!ApiErrCodeEnum.OK.getCode().equals(jsonObject.getString("code"))
                            && !"0".equals(jsonObject.getString("errorCode"))) {
                        throw new KDBizException(String.format(ResManager.loadKDString("\u56de\u9000\u4e0a\u6e38\u5355\u636e\u5931\u8d25 %s", "OriginalBillWithdrawHelper_7", KD_IMC_SIM_COMMON, new Object[0]),
                                jsonObject.getString("message")));
                    }
                } else {
                    throw new KDBizException(ResManager.loadKDString("\u56de\u9000\u4e0a\u6e38\u5355\u636e\u5931\u8d25 : \u5bf9\u63a5\u65b9\u672a\u6309\u56de\u8c03\u63a5\u53e3\u6587\u6863\u8fd4\u56de\u6570\u636e", "OriginalBillWithdrawHelper_8", KD_IMC_SIM_COMMON, new Object[0]));
                }
            }
            // Bills are deleted only after the remote side accepted the withdrawal; every failure
            // above throws before this line.
            deleteBills(bills.stream().map(bill -> bill.getLong("id")).toArray());
        } // 对接方异常信息保持原描述返回
        catch (Exception e) {
            // Every failure, including the business exceptions thrown above, is rewrapped here.
            // Only its message is carried into the new exception.
            LOGGER.error(String.format("\u8c03\u7528\u4e1a\u52a1\u7cfb\u7edf\u901a\u77e5\u5355\u636e\u56de\u64a4\u53d1\u751f\u5f02\u5e38\uff1a%s", e));
            throw new KDBizException(
                    String.format(ResManager.loadKDString("\u56de\u9000\u4e0a\u6e38\u5355\u636e\u5931\u8d25 %s", "OriginalBillWithdrawHelper_7", KD_IMC_SIM_COMMON, new Object[0]), e.getMessage()));
        }

    }

    /**
     * 构建请求报文
     */
    private static CallbackRequestVo buildWithdrawRequest(List<DynamicObject> bills, String systemSource) {
        List<String> billNos = new ArrayList<>(bills.size());
        List<String> sellerTaxpayerId = new ArrayList<>(bills.size());
        bills.forEach(bill -> {
            billNos.add(bill.getString("billno"));
            sellerTaxpayerId.add(bill.getString("salertaxno"));
        });
        BillWithDrawVo vo = new BillWithDrawVo();
        vo.setBackPerson(RequestContext.get().getUserName());
        // Local server time in seconds resolution, for example "2000-01-02 03:04:05" for that
        // moment.
        vo.setBackTime(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()));
        vo.setBusinessSystemCode(systemSource);
        vo.setBillNo(billNos);
        vo.setSellerTaxpayerId(sellerTaxpayerId);

        // 构建请求
        CallbackRequestVo request = new CallbackRequestVo();
        // The payload is JSON text placed inside the request, so the receiver gets data as a JSON
        // string nested in the outer JSON.
        request.setData(JSON.toJSONString(vo));
        request.setInterfaceCode(OpenApiInterfaceCodeEnum.BILL_WITHDRAW.getCode());
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("\u5355\u636e\u56de\u64a4Api request data  " + JSON.toJSONString(request));
        }
        return request;
    }

    private static String getPostResult(DynamicObject callBackConfig, CallbackRequestVo requestVo,
                                        String systemSource) {
        // The config is validated before posting; the request data is wrapped in EAS format for
        // that call.
        CallbackHelperUtil.checkInvsmCallBackConfig(callBackConfig);
        return CallbackHelperUtil.postEas(callBackConfig,
                EasBusinessHelper.getEasRequestData(requestVo.getData(), requestVo.getInterfaceCode()), systemSource);
    }

    /**
     * 删除BOTP下推的单据
     */
    private static void deleteBotpBill(List<DynamicObject> bills) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("\u5355\u636e\u56de\u64a4\u5220\u9664BOTP\u4e0b\u63a8\u7684\u5355\u636e\u7f16\u53f7\u662f\uff1a%s",
                    bills.stream().map(bill -> bill.getString("billno")).collect(Collectors.joining(","))));
        }
        // Uses the primary key value, whereas the other paths read the "id" field.
        deleteBills(bills.stream().map(DataEntityBase::getPkValue).toArray());
    }

    /**
     * 删除开票申请单，删除操作未成功时抛出原因
     */
    private static void deleteBills(Object[] ids) {
        // A null result is treated as a failure, the same as an unsuccessful one, so callers can
        // treat a normal return as a completed delete.
        OperationResult status = OperationServiceHelper.executeOperate("delete", "sim_original_bill", ids, null);
        if (status != null) {
            if (!status.isSuccess()) {
                throw new KDBizException(OperationConstant.getErrorMsg(status));
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("\u56de\u64a4\u51fa\u73b0\u5f02\u5e38\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01", "OriginalBillWithdrawHelper_9", KD_IMC_SIM_COMMON, new Object[0]));
        }
    }

}
