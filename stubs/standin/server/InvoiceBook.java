// 替身：税务端的发票台账，代替税控设备、税局与乐企平台记录的状态（设备及其库存、已开发票、红字信息表、抄报税），
// 供 StandInServer 的各服务共用。
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class InvoiceBook {

    /** 设备每种发票的初始领购份数 */
    static final int INITIAL_STOCK = 100;

    /** 服务拒绝请求：错误码与错误信息 */
    static final class Refused extends RuntimeException {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }

        Refused(String message) {
            this("9999", message);
        }
    }

    static final class Device {
        final String jqbh;
        final String taxNo;
        final int index;
        final Map<String, Integer> stock = new HashMap<>();
        final Map<String, Integer> typeIndex = new HashMap<>();
        /** 最近抄报月份 yyyyMM（登记时为上月）、抄报时间、清卡状态 */
        String copyMonth;
        Date copyTime;
        boolean cleared = true;

        Device(String jqbh, String taxNo, int index) {
            this.jqbh = jqbh;
            this.taxNo = taxNo;
            this.index = index;
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -1);
            this.copyMonth = format(calendar.getTime(), "yyyyMM");
            this.copyTime = calendar.getTime();
        }

        int stock(String type) {
            return stock.computeIfAbsent(type, t -> INITIAL_STOCK);
        }
    }

    private final Random random = new Random();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, JSONObject> invoices = new LinkedHashMap<>();
    private final Map<String, JSONObject> byOrderNo = new HashMap<>();
    private final Map<String, JSONObject> redForms = new LinkedHashMap<>();
    private final Map<String, Long> counters = new HashMap<>();

    synchronized void addDevice(String jqbh, String taxNo) {
        devices.computeIfAbsent(jqbh, no -> new Device(no, taxNo, devices.size() + 1));
    }

    synchronized Device device(String jqbh) {
        Device device = devices.get(jqbh);
        if (device == null) {
            throw new Refused(String.format("设备[%s]不存在", jqbh));
        }
        return device;
    }

    /**
     * 税控设备开票：发票代码按设备和种类、号码按计数器分配，扣减库存；同一流水号重复请求返回已开的发票
     *
     * @param request 发票数据：issuetype（0 蓝票 1 红票）、originalinvoicecode、originalinvoiceno、buyertaxno、totalamount
     */
    synchronized JSONObject issue(String jqbh, String type, String orderNo, JSONObject request) {
        Device device = device(jqbh);
        JSONObject issued = orderNo == null ? null : byOrderNo.get(orderNo);
        if (issued != null) {
            return issued;
        }
        checkRed(request);
        String[] codeAndNo = takeNumber(device, type);
        JSONObject invoice = record(device.taxNo, type, orderNo, codeAndNo[0], codeAndNo[1], request);
        invoice.put("jqbh", jqbh);
        return invoice;
    }

    /**
     * 数电发票开具（电子税局、乐企）：号码 20 位（年份+地区+通道+序号）；数电纸票另分配代码和 8 位号码
     */
    synchronized JSONObject issueAllE(String taxNo, String type, String orderNo, boolean paper, JSONObject request) {
        JSONObject issued = orderNo == null ? null : byOrderNo.get(orderNo);
        if (issued != null) {
            return issued;
        }
        checkRed(request);
        if (paper) {
            long no = next("paper" + taxNo + type);
            return record(taxNo, type, orderNo, region(taxNo) + format(new Date(), "yy") + "0000", String.format("%08d", no), request);
        }
        return record(taxNo, type, orderNo, "", allENumber(taxNo, "1"), request);
    }

    /**
     * 数电发票号码：年份 2 位 + 地区 2 位 + 通道 1 位（1 电子税局 2 乐企）+ 序号 15 位
     */
    synchronized String allENumber(String taxNo, String channel) {
        return format(new Date(), "yy") + region(taxNo).substring(0, 2) + channel
                + String.format("%015d", next("allE" + region(taxNo).substring(0, 2)));
    }

    /**
     * 已经分配号码的数电发票入账（乐企上传）
     */
    synchronized JSONObject recordAllE(String taxNo, String type, String orderNo, String invoiceNo, JSONObject request) {
        checkRed(request);
        return record(taxNo, type, orderNo, "", invoiceNo, request);
    }

    synchronized JSONObject invoice(String code, String no) {
        JSONObject invoice = invoices.get(key(code, no));
        if (invoice == null) {
            throw new Refused(String.format("发票[%s-%s]不存在", nullToEmpty(code), no));
        }
        return invoice;
    }

    synchronized JSONObject byOrderNo(String orderNo) {
        JSONObject invoice = byOrderNo.get(orderNo);
        if (invoice == null) {
            throw new Refused(String.format("流水号[%s]没有开具的发票", orderNo));
        }
        return invoice;
    }

    synchronized boolean hasOrderNo(String orderNo) {
        return byOrderNo.containsKey(orderNo);
    }

    /**
     * 已开发票作废：当月开具、状态正常的才能作废
     */
    synchronized JSONObject abolish(String code, String no, String invalider) {
        JSONObject invoice = invoice(code, no);
        if ("6".equals(invoice.getString("invoicestatus"))) {
            throw new Refused("6011", String.format("发票[%s-%s]已经作废", nullToEmpty(code), no));
        }
        if (!invoice.getString("issuetime").startsWith(format(new Date(), "yyyy-MM"))) {
            throw new Refused(String.format("发票[%s-%s]已跨月，不能作废", nullToEmpty(code), no));
        }
        if (!"0".equals(invoice.getString("invoicestatus"))) {
            throw new Refused(String.format("发票[%s-%s]已红冲，不能作废", nullToEmpty(code), no));
        }
        invoice.put("invoicestatus", "6");
        invoice.put("invalider", invalider);
        invoice.put("invalidtime", now());
        return invoice;
    }

    /**
     * 空白发票作废：作废设备下一张待开的发票，给定了代码号码时须为该张
     */
    synchronized JSONObject blankAbolish(String jqbh, String type, String code, String no) {
        Device device = device(jqbh);
        JSONObject next = nextNumber(device, type);
        if (no != null && !no.isEmpty() && !(next.getString("invoice_code").equals(code) && next.getString("invoice_num").equals(no))) {
            throw new Refused(String.format("发票[%s-%s]不是设备当前待开的空白发票", code, no));
        }
        String[] codeAndNo = takeNumber(device, type);
        JSONObject result = new JSONObject();
        result.put("invoicecode", codeAndNo[0]);
        result.put("invoiceno", codeAndNo[1]);
        result.put("invoicetype", type);
        result.put("invoicestatus", "6");
        result.put("invalidtime", now());
        invoices.put(key(codeAndNo[0], codeAndNo[1]), result);
        return result;
    }

    /**
     * 库存：剩余份数和下一张待开的代码号码 {remainder, invoice_code, invoice_num}
     */
    synchronized JSONObject nextNumber(Device device, String type) {
        JSONObject stock = new JSONObject();
        stock.put("remainder", String.valueOf(device.stock(type)));
        stock.put("invoice_code", code(device, type));
        stock.put("invoice_num", String.format("%08d", counters.getOrDefault(device.jqbh + type, 0L) + 1));
        return stock;
    }

    /**
     * 红字信息表申请：销方申请时原蓝票须为本台账开具的；信息表编号 16 位（地区 6 位 + 日期 yyMMdd + 序号 4 位）
     */
    synchronized JSONObject applyRedForm(String jqbh, JSONObject form) {
        Device device = device(jqbh);
        String originalNo = form.getString("originalinvoiceno");
        if (device.taxNo.equals(form.getString("salertaxno")) && originalNo != null && !originalNo.isEmpty()) {
            invoice(form.getString("originalinvoicecode"), originalNo);
        }
        String infoCode = region(device.taxNo) + format(new Date(), "yyMMdd") + String.format("%04d", next("redform"));
        form.put("infocode", infoCode);
        form.put("jqbh", jqbh);
        form.put("infostatus", "TZD0000");
        form.put("statusdescribe", "审核通过");
        form.put("applytime", now());
        redForms.put(infoCode, form);
        return form;
    }

    synchronized JSONObject revokeRedForm(String infoCode) {
        JSONObject form = redForms.remove(infoCode);
        if (form == null) {
            throw new Refused(String.format("红字信息表[%s]不存在", infoCode));
        }
        return form;
    }

    /**
     * 税号作为销方或购方的红字信息表
     */
    synchronized List<JSONObject> redFormsOf(String taxNo) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject form : redForms.values()) {
            if (taxNo.equals(form.getString("salertaxno")) || taxNo.equals(form.getString("buyertaxno"))) {
                list.add(form);
            }
        }
        return list;
    }

    /**
     * 是否已对蓝票开具红字发票
     */
    synchronized boolean isRedIssued(String code, String no) {
        JSONObject invoice = invoices.get(key(code, no));
        return invoice != null && !"0".equals(invoice.getString("invoicestatus")) && !"6".equals(invoice.getString("invoicestatus"));
    }

    /**
     * 抄报税：抄报月份为本月，待清卡
     */
    synchronized Device copyTax(String jqbh) {
        Device device = device(jqbh);
        device.copyMonth = format(new Date(), "yyyyMM");
        device.copyTime = new Date();
        device.cleared = false;
        return device;
    }

    /**
     * 清卡（反写监控）：本月已抄报的才能清卡
     */
    synchronized Device clearCard(String jqbh) {
        Device device = device(jqbh);
        if (!format(new Date(), "yyyyMM").equals(device.copyMonth)) {
            throw new Refused(String.format("设备[%s]本月未抄报，不能清卡", jqbh));
        }
        device.cleared = true;
        return device;
    }

    /**
     * 报税（开票）截止日期：下月 15 日 yyyyMMdd
     */
    static String taxDeadline() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        return format(calendar.getTime(), "yyyyMMdd");
    }

    synchronized long next(String counter) {
        long value = counters.getOrDefault(counter, 0L) + 1;
        counters.put(counter, value);
        return value;
    }

    String digits(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 税号中的行政区划代码（统一社会信用代码第 3-8 位），取不到时为 000000
     */
    static String region(String taxNo) {
        String region = taxNo != null && taxNo.length() >= 8 ? taxNo.substring(2, 8) : "";
        return region.matches("\\d{6}") ? region : "000000";
    }

    /**
     * 第 pageNo 页（从 1 开始）
     */
    static <T> List<T> page(List<T> list, int pageNo, int pageSize) {
        int size = Math.max(1, pageSize);
        int from = Math.min(list.size(), Math.max(0, pageNo - 1) * size);
        return list.subList(from, Math.min(from + size, list.size()));
    }

    static String now() {
        return format(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private void checkRed(JSONObject request) {
        if (!"1".equals(request.getString("issuetype"))) {
            return;
        }
        String code = request.getString("originalinvoicecode");
        String no = request.getString("originalinvoiceno");
        JSONObject blue = invoices.get(key(code, no));
        if (blue == null || "6".equals(blue.getString("invoicestatus"))) {
            throw new Refused(String.format(blue == null ? "原蓝字发票[%s-%s]不存在" : "原蓝字发票[%s-%s]已作废", nullToEmpty(code), no));
        }
    }

    private String[] takeNumber(Device device, String type) {
        int stock = device.stock(type);
        if (stock <= 0) {
            throw new Refused(String.format("设备[%s]发票库存不足", device.jqbh));
        }
        device.stock.put(type, stock - 1);
        return new String[]{code(device, type), String.format("%08d", next(device.jqbh + type))};
    }

    /**
     * 发票代码 12 位：地区 6 位 + 年份 2 位 + 设备序号 2 位 + 种类序号 2 位
     */
    private String code(Device device, String type) {
        int typeIndex = device.typeIndex.computeIfAbsent(type, t -> device.typeIndex.size() + 1);
        return region(device.taxNo) + format(new Date(), "yy") + String.format("%02d%02d", device.index % 100, typeIndex);
    }

    private JSONObject record(String taxNo, String type, String orderNo, String code, String no, JSONObject request) {
        JSONObject invoice = new JSONObject();
        invoice.put("orderno", orderNo);
        invoice.put("invoicetype", type);
        invoice.put("invoicecode", code);
        invoice.put("invoiceno", no);
        invoice.put("issuetype", request.getString("issuetype"));
        invoice.put("salertaxno", taxNo);
        invoice.put("buyertaxno", request.getString("buyertaxno"));
        invoice.put("totalamount", request.getBigDecimal("totalamount"));
        invoice.put("issuetime", now());
        invoice.put("checkcode", digits(20));
        invoice.put("skm", digits(24));
        invoice.put("invoicestatus", "0");
        invoices.put(key(code, no), invoice);
        if (orderNo != null) {
            byOrderNo.put(orderNo, invoice);
        }
        if ("1".equals(request.getString("issuetype"))) {
            // 红冲金额达到蓝票金额为全额红冲（3），否则为部分红冲（2）
            JSONObject blue = invoice(request.getString("originalinvoicecode"), request.getString("originalinvoiceno"));
            BigDecimal blueAmount = blue.getBigDecimal("totalamount");
            BigDecimal redAmount = request.getBigDecimal("totalamount");
            boolean full = blueAmount == null || redAmount == null || redAmount.abs().compareTo(blueAmount.abs()) >= 0;
            blue.put("invoicestatus", full ? "3" : "2");
        }
        return invoice;
    }

    private static String key(String code, String no) {
        return nullToEmpty(code) + "-" + no;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
