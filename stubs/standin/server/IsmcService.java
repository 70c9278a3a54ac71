// 替身：税控平台 ISMC 网关及其后的金税设备服务（BwServerOpenInvoice 百望服务器、HostModeOpenInvoice 主机模式、
// LyServerOpenInvoice 乐影服务器），版式文件服务（FetchSignType、FetchPrePdfUrl、SimSyncInvoiceStatus），
// 以及发票推送（ImcPushInvoiceToIsmc，按流水号保存推送的发票）。
// 请求 {msgId, msgType, reqData}，设备服务的 reqData 为 {action, params}；返回 {msgId, errorCode, errorMsg, respData}，
// errorCode 0000 为成功，respData 为 JSON 串。
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class IsmcService {

    /** 本平台的版式文件配置：不使用云签章，纸票不生成 pdf */
    private static final String PDF_SIGN_TYPE = "0";
    private static final String PAPER_NEED_PDF = "0";

    private final StandInServer server;
    private final InvoiceBook book;
    /** 推送到平台的发票，按流水号 */
    private final Map<String, JSONObject> pushed = new ConcurrentHashMap<>();

    IsmcService(StandInServer server, InvoiceBook book) {
        this.server = server;
        this.book = book;
    }

    JSONObject handle(JSONObject request) {
        JSONObject response = new JSONObject();
        response.put("msgId", request.getString("msgId"));
        try {
            Object data;
            String msgType = request.getString("msgType");
            switch (msgType) {
                case "FetchSignType":
                    JSONObject signType = new JSONObject();
                    signType.put("pdfSignType", PDF_SIGN_TYPE);
                    signType.put("paperNeedPdf", PAPER_NEED_PDF);
                    data = signType;
                    break;
                case "FetchPrePdfUrl":
                    data = fileUrls(book.byOrderNo(request.getJSONObject("reqData").getString("orderno")));
                    break;
                case "SimSyncInvoiceStatus":
                    data = syncStatus(JSON.parseArray(request.getString("reqData")));
                    break;
                case "ImcPushInvoiceToIsmc":
                    data = push(request.getJSONObject("reqData"));
                    break;
                case "BwServerOpenInvoice":
                case "HostModeOpenInvoice":
                case "LyServerOpenInvoice":
                    JSONObject reqData = request.getJSONObject("reqData");
                    data = device(reqData.getString("action"), reqData.getJSONObject("params"));
                    break;
                default:
                    throw new InvoiceBook.Refused(String.format("不支持的接口[%s]", msgType));
            }
            response.put("errorCode", "0000");
            response.put("errorMsg", "成功");
            response.put("respData", JSON.toJSONString(data));
        } catch (InvoiceBook.Refused e) {
            response.put("errorCode", e.code);
            response.put("errorMsg", e.getMessage());
        }
        return response;
    }

    private Object device(String action, JSONObject params) {
        String jqbh = params.getString("jqbh");
        String type = params.getString("invoicetype");
        switch (action) {
            case "openinvoice":
                JSONObject invoice = book.issue(jqbh, type, params.getString("orderno"), params);
                JSONObject issued = new JSONObject();
                for (String key : new String[]{"orderno", "jqbh", "invoicecode", "invoiceno", "issuetime", "checkcode", "skm"}) {
                    issued.put(key, invoice.get(key));
                }
                if ("026".equals(type) || "028".equals(type)) {
                    issued.putAll(fileUrls(invoice));
                }
                return issued;
            case "invoice_abolish":
                book.device(jqbh);
                return book.abolish(params.getString("invoicecode"), params.getString("invoiceno"), params.getString("invalider"));
            case "blank_invoice_abolish":
                return book.blankAbolish(jqbh, type, params.getString("invoicecode"), params.getString("invoiceno"));
            case "stock":
                return book.nextNumber(book.device(jqbh), type);
            case "stockAll":
                InvoiceBook.Device device = book.device(jqbh);
                JSONObject stock = new JSONObject();
                stock.put("ptfpsyfs", String.valueOf(device.stock("007")));
                stock.put("zyfpsyfs", String.valueOf(device.stock("004")));
                stock.put("djdpfpsyfs", String.valueOf(device.stock("026")));
                stock.put("djdpzyfpsyfs", String.valueOf(device.stock("028")));
                return stock;
            case "query_invoice":
                return book.invoice(params.getString("invoicecode"), params.getString("invoiceno"));
            case "query_invoice_detail":
                book.device(jqbh);
                return book.byOrderNo(params.getString("thirdserialno"));
            case "redinfo_upload":
                return uploadRedInfo(params);
            case "redinfo_download":
                book.device(jqbh);
                return book.redFormsOf(params.getString("salertaxno"));
            case "redinfo_revoke":
            case "redinfo_revocation":
                book.device(jqbh);
                return book.revokeRedForm(params.getString("infocode"));
            case "termInfo":
                return termInfo(book.device(deviceNo(params)));
            case "newspaperTax":
                return termInfo(book.copyTax(deviceNo(params)));
            case "taxreturn_monitor":
                return termInfo(book.clearCard(deviceNo(params)));
            default:
                throw new InvoiceBook.Refused(String.format("不支持的操作[%s]", action));
        }
    }

    /**
     * 红字信息表上传：主机模式为 redInfoList 批量上传，返回 [{reqbillno, resbillno, statusdm, statusmc}]；其他为单张，返回 {infocode, infostatus, ztms}
     */
    private Object uploadRedInfo(JSONObject params) {
        String redInfoList = params.getString("redInfoList");
        if (redInfoList == null) {
            JSONObject form = book.applyRedForm(params.getString("jqbh"), redForm(params));
            JSONObject result = new JSONObject();
            result.put("infocode", form.getString("infocode"));
            result.put("infostatus", form.getString("infostatus"));
            result.put("ztms", form.getString("statusdescribe"));
            return result;
        }
        JSONArray results = new JSONArray();
        for (Object item : JSON.parseArray(redInfoList)) {
            JSONObject form = book.applyRedForm(params.getString("jqbh"), redForm((JSONObject) item));
            JSONObject result = new JSONObject();
            result.put("reqbillno", form.getString("infoserialno"));
            result.put("resbillno", form.getString("infocode"));
            result.put("statusdm", form.getString("infostatus"));
            result.put("statusmc", form.getString("statusdescribe"));
            results.add(result);
        }
        return results;
    }

    private static JSONObject redForm(JSONObject redInfo) {
        JSONObject form = new JSONObject();
        for (String key : new String[]{"infoserialno", "salertaxno", "salername", "buyertaxno", "buyername",
                "originalinvoicecode", "originalinvoiceno", "invoicetype", "invoiceamount", "totaltax"}) {
            form.put(key, redInfo.get(key));
        }
        // 税局按税控组件下载的票面格式保存，各通道上传的信息表都能由组件下载
        JSONObject invoice = rename(redInfo, "fpdm", "originalinvoicecode", "fphm", "originalinvoiceno",
                "kprq", "originalissuetime", "ghf_mc", "buyername", "ghf_nsrsbh", "buyertaxno", "xhf_mc", "salername",
                "xhf_nsrsbh", "salertaxno", "hjbhsje", "invoiceamount", "kphjse", "totaltax", "hsbz", "hsbz");
        JSONArray items = new JSONArray();
        JSONArray rows = redInfo.getJSONArray("items");
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject item = rename(row, "xmmc", "goodsname", "ggxh", "specification", "xmdw", "unit", "xmsl", "num",
                    "xmdj", "unitprice", "sl", "taxrate", "xmje", "amount", "se", "tax");
            item.put("taxcode", rename(row, "ssflbm", "goodscode", "ssyhzc", "taxpremark", "ssyhzcnr", "zzstsgl",
                    "lslbs", "zerotaxmark"));
            items.add(item);
        }
        invoice.put("items", items);
        form.put("invoice", invoice);
        return form;
    }

    /** 按 新名, 原名 成对取值 */
    private static JSONObject rename(JSONObject source, String... names) {
        JSONObject target = new JSONObject();
        for (int i = 0; i < names.length; i += 2) {
            target.put(names[i], source.get(names[i + 1]));
        }
        return target;
    }

    /**
     * 发票推送：按流水号保存（重复推送覆盖），返回 {orderno}
     */
    private JSONObject push(JSONObject invoice) {
        String orderNo = invoice.getString("orderno");
        if (orderNo == null || orderNo.isEmpty()) {
            throw new InvoiceBook.Refused("推送的发票流水号为空");
        }
        pushed.put(orderNo, invoice);
        JSONObject result = new JSONObject();
        result.put("orderno", orderNo);
        return result;
    }

    private JSONObject syncStatus(JSONArray invoices) {
        JSONArray success = new JSONArray();
        JSONArray fail = new JSONArray();
        for (int i = 0; i < invoices.size(); i++) {
            Object item = invoices.get(i);
            String orderNo = item instanceof JSONObject ? ((JSONObject) item).getString("orderno") : String.valueOf(item);
            JSONObject status = new JSONObject();
            status.put("orderno", orderNo);
            // 经本平台设备开具或推送到本平台的发票（如虚拟UKey开具的）都已生成版式文件
            if (book.hasOrderNo(orderNo) || pushed.containsKey(orderNo)) {
                status.putAll(fileUrls(status));
                success.add(status);
            } else {
                fail.add(status);
            }
        }
        JSONObject result = new JSONObject();
        result.put("ofdStatusSuccessList", success);
        result.put("ofdStatusFailList", fail);
        return result;
    }

    private JSONObject fileUrls(JSONObject invoice) {
        JSONObject urls = new JSONObject();
        urls.put("fileurl", server.fileUrl(invoice, "pdf"));
        urls.put("snapshoturl", server.fileUrl(invoice, "jpg"));
        return urls;
    }

    /**
     * 抄报信息 {cbzt 抄报状态, qlzt 清零状态（0 成功）, cbyf 抄报月份, cbsj 抄报时间, bszzrq, kpzzrq}
     */
    private static JSONObject termInfo(InvoiceBook.Device device) {
        JSONObject info = new JSONObject();
        info.put("cbzt", "0");
        info.put("qlzt", device.cleared ? "0" : "1");
        info.put("cbyf", device.copyMonth);
        info.put("cbsj", InvoiceBook.format(device.copyTime, "yyyyMMdd"));
        info.put("bszzrq", InvoiceBook.taxDeadline());
        info.put("kpzzrq", InvoiceBook.taxDeadline());
        return info;
    }

    private static String deviceNo(JSONObject params) {
        return params.containsKey("deviceNo") ? params.getString("deviceNo") : params.getString("jqbh");
    }
}
