/*
 * Posts a JSON body over HttpURLConnection and returns the response text decoded as UTF-8. Status
 * codes of 400 and above, connection errors and timeouts all end in a KDBizException, and the
 * connection is disconnected on every path.
 */
package kd.imc.bdm.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * HTTP 请求工具：以 JSON 报文 POST 到远程服务
 */
public class HttpUtil {

    private static final Log log = LogFactory.getLog(HttpUtil.class);

    /**
     * Connection timeout in milliseconds (10 s); the read timeout below gives the remote service
     * 60 s to answer.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 60000;

    /**
     * POST JSON 报文，返回响应报文
     *
     * @param url     请求地址
     * @param headers 请求头，调用方都不传（null）
     * @param params  URL 查询参数，调用方都不传（null）
     * @param json    请求报文
     */
    public static String doPostJson(String url, Map<String, String> headers, Map<String, String> params, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // Closing the stream finishes the request body before the status is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // For a status of 400 or more the body sits in the error stream, which can be null.
            // read turns null into an empty string, so the error message can still be built.
            int status = conn.getResponseCode();
            String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (status >= 400) {
                // This KDBizException is not an IOException, so it passes through the catch below
                // unchanged, and finally still disconnects.
                throw new KDBizException(String.format(ResManager.loadKDString("请求远程服务失败[%1$s]：%2$s", "HttpUtil_0", "imc-bdm-common"), status, body));
            }
            return body;
        } catch (IOException e) {
            log.error("请求远程服务失败：" + url, e);
            throw new KDBizException(String.format(ResManager.loadKDString("请求远程服务失败：%s", "HttpUtil_1", "imc-bdm-common"), e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4 KB chunks until end of stream and decodes once at the end, so multi-byte
            // UTF-8 characters split across chunks stay intact.
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
