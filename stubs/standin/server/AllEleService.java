// 替身：数电发票电子税局服务（RPA 通道及乐企联用通道 channelType 2）。
// 请求 {taxNo, data}，返回 {success, errcode, description, data, totalElement}。路径：/invoice/open 开票（受理后返回流水号），
// /invoice/queryByOrderNo 按流水号查开票结果及文件地址，/redconfirm/query 红字确认信息分页查询，/invoice/paperAbolish 数电纸票作废。
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

final class AllEleService {

    private final StandInServer server;
    private final InvoiceBook book;

    AllEleService(StandInServer server, InvoiceBook book) {
        this.server = server;
        this.book = book;
    }

    JSONObject handle(String path, JSONObject request) {
        String taxNo = request.getString("taxNo");
        JSONObject data = request.getJSONObject("data");
        JSONObject response = new JSONObject();
        try {
            if (taxNo == null || taxNo.isEmpty()) {
                throw new InvoiceBook.Refused("税号不能为空");
            }
            switch (path) {
                case "/invoice/open":
                    response.put("data", open(taxNo, data));
                    break;
                case "/invoice/queryByOrderNo":
                    response.put("data", query(ofTaxNo(taxNo, book.byOrderNo(data.getString("serialNo")))));
                    break;
                case "/redconfirm/query":
                    queryRedConfirm(taxNo, data, response);
                    break;
                case "/invoice/paperAbolish":
                    ofTaxNo(taxNo, book.invoice(data.getString("invoiceCode"), data.getString("invoiceNo")));
                    book.abolish(data.getString("invoiceCode"), data.getString("invoiceNo"), null);
                    break;
                default:
                    throw new InvoiceBook.Refused(String.format("不支持的接口[%s]", path));
            }
            response.put("success", true);
            response.put("errcode", "0000");
            response.put("description", "成功");
        } catch (InvoiceBook.Refused e) {
            response.put("success", false);
            response.put("errcode", e.code);
            response.put("description", e.getMessage());
        }
        return response;
    }

    private JSONObject open(String taxNo, JSONObject data) {
        JSONObject invoiceData = new JSONObject();
        invoiceData.put("issuetype", data.getString("type"));
        invoiceData.put("originalinvoicecode", data.getString("originalInvoiceCode"));
        invoiceData.put("originalinvoiceno", data.getString("originalInvoiceNo"));
        invoiceData.put("buyertaxno", data.getString("buyerTaxNo"));
        invoiceData.put("totalamount", data.getBigDecimal("totalAmount"));
        boolean paper = data.getIntValue("paperInvoiceType") == 2;
        JSONObject invoice = book.issueAllE(taxNo, data.getString("invoiceType"), data.getString("serialNo"), paper, invoiceData);
        invoice.put("drawer", data.getString("drawer"));
        JSONObject result = new JSONObject();
        result.put("serialNo", invoice.getString("orderno"));
        result.put("govSerialNo", invoice.getString("invoiceno"));
        if ("2".equals(data.getString("channelType"))) {
            result.put("batchNo", "LQ" + invoice.getString("invoiceno"));
        }
        return result;
    }

    private JSONObject query(JSONObject invoice) {
        JSONObject result = new JSONObject();
        result.put("serialNo", invoice.getString("orderno"));
        result.put("invoiceCode", invoice.getString("invoicecode"));
        result.put("invoiceNo", invoice.getString("invoiceno"));
        result.put("etaxInvoiceNo", invoice.getString("invoiceno"));
        result.put("invoiceDate", invoice.getString("issuetime"));
        result.put("drawer", invoice.getString("drawer"));
        result.put("ofdUrl", server.fileUrl(invoice, "ofd"));
        result.put("pdfUrl", server.fileUrl(invoice, "pdf"));
        result.put("xmlUrl", server.fileUrl(invoice, "xml"));
        result.put("snapshotUrl", server.fileUrl(invoice, "jpg"));
        return result;
    }

    private void queryRedConfirm(String taxNo, JSONObject data, JSONObject response) {
        List<JSONObject> forms = book.redFormsOf(taxNo);
        JSONArray page = new JSONArray();
        for (JSONObject form : InvoiceBook.page(forms, data.getIntValue("page"), data.getIntValue("pageSize"))) {
            JSONObject item = new JSONObject();
            item.put("redConfirmBillNo", form.getString("infocode"));
            item.put("salerTaxNo", form.getString("salertaxno"));
            item.put("salerName", form.getString("salername"));
            item.put("buyerTaxNo", form.getString("buyertaxno"));
            item.put("buyerName", form.getString("buyername"));
            item.put("originalInvoiceCode", form.getString("originalinvoicecode"));
            item.put("originalInvoiceNo", form.getString("originalinvoiceno"));
            item.put("invoiceAmount", form.getBigDecimal("invoiceamount"));
            item.put("totalTaxAmount", form.getBigDecimal("totaltax"));
            item.put("redConfirmEnterDate", form.getString("applytime"));
            item.put("redInvoiceFlag", book.isRedIssued(form.getString("originalinvoicecode"), form.getString("originalinvoiceno")) ? "Y" : "N");
            page.add(item);
        }
        response.put("data", page);
        response.put("totalElement", forms.size());
    }

    private static JSONObject ofTaxNo(String taxNo, JSONObject invoice) {
        if (!taxNo.equals(invoice.getString("salertaxno"))) {
            throw new InvoiceBook.Refused(String.format("发票[%s]不属于税号%s", invoice.getString("invoiceno"), taxNo));
        }
        return invoice;
    }
}
