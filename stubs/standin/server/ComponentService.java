// 替身：税控组件服务（税控盘、金税盘、税务UKey 设备 0/1/2 的组件）。
// 请求 {czlx, sjd, sbbh, hxbzdh}，返回 {errcode, description, zjls, sjd}，errcode 0000 为成功（作废已作废的发票回 6011），sjd 为 JSON 串。
// czlx：1 开票 {fpqqlsh, kpzl, kplx, yfpdm, yfphm, gmf_nsrsbh, jshj}、3 库存、6 作废、7 打印、10 红字信息表申请、
// 11 红字信息表下载、12 红字信息表撤销、20 机动车开票、21 机动车红冲、36 抄报清卡。
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

final class ComponentService {

    private final StandInServer server;
    private final InvoiceBook book;

    ComponentService(StandInServer server, InvoiceBook book) {
        this.server = server;
        this.book = book;
    }

    JSONObject handle(String jqbh, JSONObject request) {
        JSONObject response = new JSONObject();
        try {
            String sjdText = request.getString("sjd");
            JSONObject sjd = sjdText == null || sjdText.isEmpty() ? new JSONObject() : JSON.parseObject(sjdText);
            Object data;
            String code = "0000";
            String description = "成功";
            switch (request.getString("czlx")) {
                case "1":
                    data = issue(jqbh, sjd);
                    break;
                case "3":
                    data = stock(jqbh);
                    break;
                case "6":
                    book.device(jqbh);
                    book.abolish(sjd.getString("fpdm"), sjd.getString("fphm"), sjd.getString("zfr"));
                    data = null;
                    break;
                case "7":
                    book.device(jqbh);
                    book.invoice(sjd.getString("fpdm"), sjd.getString("fphm"));
                    data = null;
                    break;
                case "10":
                    data = applyRedForm(jqbh, sjd);
                    break;
                case "11":
                    data = downloadRedForms(sjd, response);
                    break;
                case "12":
                    book.device(jqbh);
                    book.revokeRedForm(sjd.getString("hzxxbm"));
                    data = null;
                    break;
                case "20":
                    data = issueVehicle(jqbh, sjd);
                    break;
                case "21":
                    data = redVehicle(jqbh, sjd);
                    break;
                case "36":
                    data = copyTax(jqbh);
                    break;
                default:
                    throw new InvoiceBook.Refused(String.format("不支持的操作类型[%s]", request.getString("czlx")));
            }
            response.put("errcode", code);
            response.put("description", description);
            if (data != null) {
                response.put("sjd", JSON.toJSONString(data));
            }
        } catch (InvoiceBook.Refused e) {
            response.put("errcode", e.code);
            response.put("description", e.getMessage());
        }
        return response;
    }

    private JSONObject issue(String jqbh, JSONObject sjd) {
        JSONObject request = new JSONObject();
        request.put("issuetype", sjd.getString("kplx"));
        request.put("originalinvoicecode", sjd.getString("yfpdm"));
        request.put("originalinvoiceno", sjd.getString("yfphm"));
        request.put("buyertaxno", sjd.getString("gmf_nsrsbh"));
        request.put("totalamount", sjd.getBigDecimal("jshj"));
        String kpzl = sjd.getString("kpzl");
        JSONObject invoice = book.issue(jqbh, kpzl, sjd.getString("fpqqlsh"), request);
        JSONObject result = issued(invoice);
        result.put("fpqqlsh", invoice.getString("orderno"));
        result.put("skm", invoice.getString("skm"));
        // 电子发票返回版式文件地址
        if ("51".equals(kpzl) || "52".equals(kpzl)) {
            result.put("pdfurl", server.fileUrl(invoice, "pdf"));
            result.put("jpgurl", server.fileUrl(invoice, "jpg"));
        }
        return result;
    }

    private JSONObject stock(String jqbh) {
        InvoiceBook.Device device = book.device(jqbh);
        JSONObject stock = new JSONObject();
        stock.put("ptfpsyfs", String.valueOf(device.stock("2")));
        stock.put("zyfpsyfs", String.valueOf(device.stock("0")));
        stock.put("djdpfpsyfs", String.valueOf(device.stock("51")));
        stock.put("djdpzyfpsyfs", String.valueOf(device.stock("52")));
        return stock;
    }

    private JSONObject applyRedForm(String jqbh, JSONObject sjd) {
        JSONObject form = new JSONObject();
        form.put("infoserialno", jqbh.substring(Math.max(0, jqbh.length() - 12)) + book.next("sqdh" + jqbh));
        form.put("salertaxno", sjd.getString("xhf_nsrsbh"));
        form.put("salername", sjd.getString("xhf_mc"));
        form.put("buyertaxno", sjd.getString("ghf_nsrsbh"));
        form.put("buyername", sjd.getString("ghf_mc"));
        form.put("invoiceamount", sjd.getBigDecimal("hjbhsje"));
        form.put("totaltax", sjd.getBigDecimal("kphjse"));
        form.put("originalinvoicecode", sjd.getString("fpdm"));
        form.put("originalinvoiceno", sjd.getString("fphm"));
        form.put("invoicetype", sjd.getString("kpzl"));
        form.put("invoice", sjd);
        book.applyRedForm(jqbh, form);
        JSONObject result = new JSONObject();
        result.put("hzxxbm", form.getString("infocode"));
        result.put("ztm", form.getString("infostatus"));
        return result;
    }

    private JSONArray downloadRedForms(JSONObject sjd, JSONObject response) {
        book.device(sjd.getString("kjf_sbbh"));
        List<JSONObject> forms = book.redFormsOf(sjd.getString("kjf_nsrsbh"));
        JSONArray page = new JSONArray();
        for (JSONObject form : InvoiceBook.page(forms, sjd.getIntValue("pageno"), sjd.getIntValue("pagesize"))) {
            JSONObject item = new JSONObject();
            item.put("hzxxbm", form.getString("infocode"));
            item.put("sqdh", form.getString("infoserialno"));
            item.put("ztm", form.getString("infostatus"));
            item.put("ztms", form.getString("statusdescribe"));
            item.put("invoice", form.get("invoice"));
            page.add(item);
        }
        response.put("zjls", forms.size());
        return page;
    }

    private JSONObject issueVehicle(String jqbh, JSONObject sjd) {
        JSONObject request = new JSONObject();
        request.put("issuetype", "0");
        request.put("buyertaxno", sjd.getString("buyertaxno"));
        request.put("totalamount", sjd.getBigDecimal("total"));
        return issued(book.issue(jqbh, "12", null, request));
    }

    private JSONObject redVehicle(String jqbh, JSONObject sjd) {
        JSONObject blue = book.invoice(sjd.getString("fpdm"), sjd.getString("fphm"));
        JSONObject request = new JSONObject();
        request.put("issuetype", "1");
        request.put("originalinvoicecode", sjd.getString("fpdm"));
        request.put("originalinvoiceno", sjd.getString("fphm"));
        BigDecimal total = blue.getBigDecimal("totalamount");
        request.put("totalamount", total == null ? null : total.negate());
        JSONObject invoice = book.issue(jqbh, "12", null, request);
        JSONObject result = issued(invoice);
        result.put("serialnum", invoice.getString("invoicecode") + invoice.getString("invoiceno"));
        return result;
    }

    private JSONObject copyTax(String jqbh) {
        book.copyTax(jqbh);
        InvoiceBook.Device device = book.clearCard(jqbh);
        JSONObject result = new JSONObject();
        result.put("zxbsrq", InvoiceBook.format(device.copyTime, "yyyyMMdd"));
        result.put("zxbssj", InvoiceBook.format(device.copyTime, "yyyyMMddHHmmss"));
        result.put("bszzrq", InvoiceBook.taxDeadline());
        result.put("kpzzrq", InvoiceBook.taxDeadline());
        return result;
    }

    private static JSONObject issued(JSONObject invoice) {
        JSONObject result = new JSONObject();
        result.put("fpdm", invoice.getString("invoicecode"));
        result.put("fphm", invoice.getString("invoiceno"));
        result.put("kprq", invoice.getString("issuetime"));
        result.put("jym", invoice.getString("checkcode"));
        return result;
    }
}
