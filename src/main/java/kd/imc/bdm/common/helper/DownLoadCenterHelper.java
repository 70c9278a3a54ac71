/*
 * Opens the stream and hands it to the caller, who owns it and must close it.
 */
package kd.imc.bdm.common.helper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.util.FileUploadUtils;

/**
 * 下载中心：按地址取文件流，http(s) 地址从远程下载，其他地址为文件服务上传返回的地址
 */
public class DownLoadCenterHelper {

    public static InputStream getInputStream(String url) {
        try {
            // Any address containing :// is opened as a URL, not only http(s); everything else is
            // resolved to a file through FileUploadUtils.
            if (url.contains("://")) {
                return new URL(url).openStream();
            }
            return Files.newInputStream(FileUploadUtils.getFile(url));
        } catch (IOException e) {
            // An I/O failure from either branch becomes a business exception naming the address.
            throw new KDBizException(ResManager.loadKDString("下载文件失败：%s", "DownLoadCenterHelper_0", "imc-bdm-common", url));
        }
    }
}
