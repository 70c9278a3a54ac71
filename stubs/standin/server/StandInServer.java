// 替身：发票云调用的远程服务（税控组件、税控平台 ISMC、数电电子税局/RPA、乐企平台、消息服务、业务系统回调）的本机 HTTP 服务。
// 路径：/component/{设备编号}[/request]、/ismc、/allele/...、/lqpt/...、/kapi/app/imasm/imacWebService、/callback/...，
// GET /files/{流水号}.{扩展名} 取发票文件。状态（设备、已开发票、红字信息表、消息、回调）保存在内存中。
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {

    private final HttpServer server;
    private final InvoiceBook book = new InvoiceBook();
    private final ComponentService component = new ComponentService(this, book);
    private final IsmcService ismc = new IsmcService(this, book);
    private final AllEleService allEle = new AllEleService(this, book);
    private final LeqiService leqi = new LeqiService(book);
    private final MessageService message = new MessageService();
    private final CallbackService callback = new CallbackService();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * 在 127.0.0.1 的端口上启动，0 为任一空闲端口
     */
    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * 各客户端的服务地址配置（bdm_config 配置类型 bdm_remote_service）：配置项 -> 本服务上的地址
     */
    public Map<String, String> serviceUrls() {
        Map<String, String> urls = new LinkedHashMap<>();
        String base = getBaseUrl();
        urls.put("component_url", base + "/component");
        urls.put("ismc_url", base + "/ismc");
        urls.put("allele_url", base + "/allele");
        urls.put("lqpt_url", base + "/lqpt");
        urls.put("imac_url", base);
        return urls;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * 登记税控设备（设备编号、所属税号），未登记的设备请求被拒绝
     */
    public void addDevice(String jqbh, String taxNo) {
        book.addDevice(jqbh, taxNo);
    }

    /**
     * 登记乐企风险纳税人
     */
    public void addRiskTaxpayer(String taxNo) {
        leqi.addRiskTaxpayer(taxNo);
    }

    /**
     * 已发送的短信邮件
     */
    public List<JSONObject> getMessages() {
        return new ArrayList<>(message.sent);
    }

    /**
     * 业务系统收到的回调 {path, body}
     */
    public List<JSONObject> getCallbacks() {
        return new ArrayList<>(callback.received);
    }

    /**
     * 发票文件地址
     */
    String fileUrl(JSONObject invoice, String extension) {
        return getBaseUrl() + "/files/" + invoice.getString("orderno") + "." + extension;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        String body = new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Object response;
        int status = 200;
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
                String name = parts[2];
                response = book.byOrderNo(name.substring(0, name.lastIndexOf('.'))).toJSONString();
            } else if ("component".equals(parts[1])) {
                response = component.handle(parts[2], JSON.parseObject(body));
            } else if ("ismc".equals(parts[1])) {
                response = ismc.handle(JSON.parseObject(body));
            } else if ("allele".equals(parts[1])) {
                response = allEle.handle(path.substring("/allele".length()), JSON.parseObject(body));
            } else if ("lqpt".equals(parts[1])) {
                response = leqi.handle(path.substring("/lqpt".length()), JSON.parseObject(body));
            } else if (path.startsWith("/kapi/app/imasm/imacWebService")) {
                response = message.handle(JSON.parseObject(body));
            } else if ("callback".equals(parts[1])) {
                response = callback.handle(path, exchange.getRequestURI().getQuery(), JSON.parseObject(body));
            } else {
                response = null;
            }
            status = response == null ? 404 : 200;
        } catch (InvoiceBook.Refused e) {
            response = e.getMessage();
            status = 404;
        } catch (RuntimeException e) {
            response = "请求无法处理：" + e;
            status = 500;
        }
        byte[] bytes = response == null ? new byte[0] : response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
