/*
 * Runs one invoice-issuing pass from a JSON data file. It starts the server returned by
 * StandInServer.start and saves one bdm_config row per service URL, then saves every base-data
 * record and registers each tax equipment number with that server under the file's taxNo. It then
 * installs a RequestContext and, for each invoice, builds a sim_vatinvoice object, issues it
 * through IssueInvoiceService.doIssueInvoice, and reloads it by orderno to print its code, number
 * and statuses. Saving, registering and setting the context all happen before the first invoice is
 * issued.
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.sim.common.service.IssueInvoiceService;
import standin.server.StandInServer;

/**
 * 示例：做平台在调用本库之前要做的事——启动远程服务替身、把基础资料和待开发票从 JSON 文件存入数据（经平台的保存）、
 * 设置请求上下文，然后逐张开票，打印开票结果和保存后的发票（代码、号码、状态）。
 * 用法：IssueInvoiceExample [数据文件，默认 example/invoices.json]
 */
public class IssueInvoiceExample {

    public static void main(String[] args) throws Exception {
        // With no argument the default path is used; the whole file is read and decoded as UTF-8
        // before parsing.
        String file = args.length > 0 ? args[0] : "example/invoices.json";
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));

        StandInServer server = StandInServer.start(0);
        for (Map.Entry<String, String> url : server.serviceUrls().entrySet()) {
            // Each serviceUrls() entry becomes one row with configtype bdm_remote_service, the
            // entry key as configkey and the URL as configvalue.
            save("bdm_config", new JSONObject().fluentPut("configtype", "bdm_remote_service")
                    .fluentPut("configkey", url.getKey()).fluentPut("configvalue", url.getValue()));
        }
        JSONObject baseData = data.getJSONObject("baseData");
        // Every key under baseData is taken as an entity name, and each element of its array is
        // saved as one record of that entity. The bdm_tax_equipment array is read again below, so
        // if it is absent that loop iterates null and throws a NullPointerException.
        for (String entity : baseData.keySet()) {
            for (Object record : baseData.getJSONArray(entity)) {
                save(entity, (JSONObject) record);
            }
        }
        // 税控设备在税局端（替身服务）登记
        for (Object device : baseData.getJSONArray("bdm_tax_equipment")) {
            server.addDevice(((JSONObject) device).getString("equipmentno"), data.getString("taxNo"));
        }

        // The context has a fixed user and the file's orgId, which getLongValue reads as 0 when
        // the key is missing.
        RequestContext context = new RequestContext();
        context.setUserId("1001");
        context.setUserName("示例用户");
        context.setOrgId(data.getLongValue("orgId"));
        RequestContext.set(context);

        for (Object record : data.getJSONArray("invoices")) {
            // The invoice is built in memory only. The loadSingle below finds it by orderno and
            // prints nothing when no row matches.
            DynamicObject invoice = toDynamicObject(BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice"), (JSONObject) record);
            MsgResponse response = IssueInvoiceService.doIssueInvoice(invoice);
            System.out.printf("开票 %s: %s %s%n", invoice.getString("orderno"), response.getErrorCode(), response.getErrorMsg());
            DynamicObject saved = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
            if (saved != null) {
                System.out.printf("  发票代码 %s 发票号码 %s 开票状态 %s 发票状态 %s 开票日期 %s%n", saved.getString("invoicecode"),
                        saved.getString("invoiceno"), saved.getString("issuestatus"), saved.getString("invoicestatus"),
                        saved.getString("issuetime"));
            }
        }
        // 开票后的推送、回写等在线程池中异步进行，稍候再停替身服务
        Thread.sleep(2000);
        server.stop();
    }

    /**
     * Maps the record onto a new object of the given entity with toDynamicObject and saves it
     * alone in a one-element array.
     */
    private static void save(String entity, JSONObject record) {
        SaveServiceHelper.save(new DynamicObject[]{toDynamicObject(BusinessDataServiceHelper.newDynamicObject(entity), record)});
    }

    /** JSON 的属性写入 DynamicObject：数组为分录 */
    private static DynamicObject toDynamicObject(DynamicObject object, JSONObject record) {
        // A JSONArray value is read as entry rows. Each element must be a JSONObject and is mapped
        // recursively into a new row of the collection named by the key, so nested arrays become
        // nested entries. Any other value, including null or a nested JSONObject, is set directly
        // on the property.
        for (Map.Entry<String, Object> field : record.entrySet()) {
            Object value = field.getValue();
            if (value instanceof JSONArray) {
                for (Object row : (JSONArray) value) {
                    toDynamicObject(object.getDynamicObjectCollection(field.getKey()).addNew(), (JSONObject) row);
                }
            } else {
                object.set(field.getKey(), value);
            }
        }
        // Returns the same object it was given, so callers can pass a freshly created object and
        // use the result directly.
        return object;
    }
}
