/*
 * Stores and deletes files under a local root directory, using a relative address both as the
 * storage key and as the return value of upload. Every call resolves the address through getFile,
 * which reads the root from configuration each time, so a changed setting applies to the next
 * call.
 */
package kd.imc.bdm.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件服务：文件保存在本地目录（配置 invoicefile_config/file_store_dir，未配置时为系统临时目录下的 imc-files），
 * 上传返回的地址是文件在该目录下的路径，下载和删除都用这个地址
 */
public class FileUploadUtils {

    private static final Log log = LogFactory.getLog(FileUploadUtils.class);

    /**
     * 应用存放发票文件的目录（以 / 结尾，直接拼接文件名）
     */
    public static String getInvoiceDir(String app) {
        return app + "/";
    }

    /**
     * Returns url unchanged as the file's address; fileName appears only in the error message.
     * Files.copy does not close inputStream, so the caller keeps ownership of it.
     */
    public static String upload(String url, String fileName, InputStream inputStream) {
        Path file = getFile(url);
        try {
            // Creates any missing parent directories first; otherwise the copy fails for a new
            // subdirectory such as a new app folder.
            Files.createDirectories(file.getParent());
            // REPLACE_EXISTING makes a second upload to the same url overwrite the file instead of
            // failing.
            Files.copy(inputStream, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error("上传文件失败" + file, e);
            throw new KDBizException(ResManager.loadKDString("上传文件失败：%s", "FileUploadUtils_0", "imc-bdm-common", fileName));
        }
        return url;
    }

    public static String uploadBytes(String url, String fileName, byte[] bytes) {
        return upload(url, fileName, new ByteArrayInputStream(bytes));
    }

    public static void delete(String url) {
        try {
            // A file that is already gone is not an error, and I/O failures are only logged, so
            // callers are not told when deletion fails.
            Files.deleteIfExists(getFile(url));
        } catch (IOException e) {
            log.error("删除文件失败" + url, e);
        }
    }

    /**
     * 文件地址对应的本地文件
     */
    public static Path getFile(String url) {
        String dir = ImcConfigUtil.getValue("invoicefile_config", "file_store_dir");
        Path root = StringUtils.isBlank(dir) ? Paths.get(System.getProperty("java.io.tmpdir"), "imc-files") : Paths.get(dir);
        // The leading slash is removed because resolving an absolute path returns that path as is
        // and ignores the root. For example, root /data and url /imc/a.pdf give /data/imc/a.pdf.
        return root.resolve(StringUtils.removeStart(url, "/"));
    }
}
