/*
 * Wraps one file's bytes into an in-memory zip archive that holds a single entry.
 */
package kd.imc.bdm.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 压缩
 */
public class ZipUtils {

    private static final Log log = LogFactory.getLog(ZipUtils.class);

    /**
     * 把一个文件的内容压缩为只含该文件的 zip，失败时返回 null
     */
    public static byte[] compressFileDataToZIP(byte[] data, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the ZipOutputStream in try-with-resources writes the archive's central
        // directory, so out is read only after the block ends.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(fileName));
            zip.write(data);
            zip.closeEntry();
        } catch (IOException e) {
            // The failure is logged with the file name, and callers must check for a null result.
            log.error("压缩文件失败：" + fileName, e);
            return null;
        }
        return out.toByteArray();
    }
}
