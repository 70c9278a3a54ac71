/*
 * Unpacks an in-memory zip archive into a map from entry name to that entry's bytes, kept in
 * archive order.
 */
package kd.imc.bdm.lqpt.service.schedule;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 数电发票 XML 文件下载处理
 */
public class DownLoadXmlScheduleService {

    /**
     * 解压 zip 内容，返回 文件名 -> 文件内容
     */
    public Map<String, byte[]> decompress(byte[] zipBytes) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            ZipEntry entry;
            // Directory entries are skipped. A repeated entry name keeps the later bytes, and an
            // archive with no entries gives an empty map.
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    files.put(entry.getName(), ByteStreams.toByteArray(zip));
                }
            }
        }
        return files;
    }
}
