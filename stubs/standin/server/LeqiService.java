// 替身：乐企平台（数电发票直连）。请求为业务数据，返回 {success, errcode, description, data}。
// 路径：/taxpayer/query 纳税人信息 {nsrsbh, zgswskfjdm, fxnsrbz}，/invoiceno/apply 申请发票号码 {fphm}，
// /invoice/upload 上传发票 {scbz 首次上传 Y/N, fpxx} 返回受理流水号 {sllsh}，/ep/config 企业配置 {sydwptbh}。
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class LeqiService {

    private final InvoiceBook book;
    private final Set<String> riskTaxpayers = new HashSet<>();
    /** 已分配的发票号码 -> 税号 */
    private final Map<String, String> allocated = new HashMap<>();
    /** 已上传的发票号码 -> 受理流水号 */
    private final Map<String, String> uploaded = new HashMap<>();
    /** 税号 -> 使用单位平台编号 */
    private final Map<String, String> platformNos = new HashMap<>();

    LeqiService(InvoiceBook book) {
        this.book = book;
    }

    synchronized void addRiskTaxpayer(String taxNo) {
        riskTaxpayers.add(taxNo);
    }

    synchronized JSONObject handle(String path, JSONObject request) {
        JSONObject response = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            switch (path) {
                case "/taxpayer/query":
                    String taxNo = taxNo(request.getString("nsrsbh"));
                    data.put("nsrsbh", taxNo);
                    // 主管税务机关代码：1 + 行政区划 6 位 + 0000
                    data.put("zgswskfjdm", "1" + InvoiceBook.region(taxNo) + "0000");
                    data.put("fxnsrbz", riskTaxpayers.contains(taxNo) ? "Y" : "N");
                    break;
                case "/invoiceno/apply":
                    String invoiceNo = book.allENumber(taxNo(request.getString("nsrsbh")), "2");
                    allocated.put(invoiceNo, request.getString("nsrsbh"));
                    data.put("fphm", invoiceNo);
                    break;
                case "/invoice/upload":
                    data.put("sllsh", upload("Y".equals(request.getString("scbz")), request.getJSONObject("fpxx")));
                    break;
                case "/ep/config":
                    data.put("sydwptbh", platformNos.computeIfAbsent(taxNo(request.getString("nsrsbh")),
                            t -> String.format("%s%08d", InvoiceBook.region(t), book.next("sydwptbh"))));
                    break;
                default:
                    throw new InvoiceBook.Refused(String.format("不支持的接口[%s]", path));
            }
            response.put("success", true);
            response.put("errcode", "0000");
            response.put("description", "成功");
            response.put("data", data);
        } catch (InvoiceBook.Refused e) {
            response.put("success", false);
            response.put("errcode", e.code);
            response.put("description", e.getMessage());
        }
        return response;
    }

    /**
     * 上传：号码须为该销方申请的；首次上传的号码不能已上传过，重新上传返回原受理流水号
     */
    private String upload(boolean firstUpload, JSONObject invoice) {
        String invoiceNo = invoice.getString("fphm");
        String taxNo = allocated.get(invoiceNo);
        if (taxNo == null || !(taxNo.equals(invoice.getString("nsrsbh")) || taxNo.equals(invoice.getString("xsfnsrsbh"))
                || taxNo.equals(invoice.getString("gmfnsrsbh")))) {
            throw new InvoiceBook.Refused(String.format("发票号码[%s]不是税号%s申请的号码", invoiceNo, invoice.getString("nsrsbh")));
        }
        if (uploaded.containsKey(invoiceNo)) {
            if (firstUpload) {
                throw new InvoiceBook.Refused(String.format("发票号码[%s]已上传", invoiceNo));
            }
            return uploaded.get(invoiceNo);
        }
        JSONObject invoiceData = new JSONObject();
        invoiceData.put("buyertaxno", invoice.getString("gmfnsrsbh"));
        invoiceData.put("totalamount", invoice.getBigDecimal("jshj"));
        book.recordAllE(taxNo, invoice.getString("fppz"), invoice.getString("orderNo"), invoiceNo, invoiceData);
        String acceptNo = InvoiceBook.format(new Date(), "yyyyMMdd") + String.format("%010d", book.next("sllsh"));
        uploaded.put(invoiceNo, acceptNo);
        return acceptNo;
    }

    private static String taxNo(String taxNo) {
        if (taxNo == null || taxNo.length() < 15 || taxNo.length() > 20) {
            throw new InvoiceBook.Refused(String.format("纳税人识别号[%s]不合法", taxNo));
        }
        return taxNo;
    }
}
