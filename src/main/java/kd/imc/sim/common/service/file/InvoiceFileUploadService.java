/*
 * Uploads one invoice file to the remote file service and, for PDFs, also makes a JPG snapshot
 * next to it. The target is either an existing remote path, which is overwritten, or a new path
 * under the invoice directory for the tax number, with a separate root for test invoices. Every
 * failure is swallowed and reported as a pair of empty strings.
 */
package kd.imc.sim.common.service.file;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.file.fpy.service.OutputFileService;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 发票文件上传到远程文件服务（本平台为文件服务目录 s3/{税号}/，测试票为 s3test/{税号}/）
 */
public class InvoiceFileUploadService {

    private static final Log log = LogFactory.getLog(InvoiceFileUploadService.class);

    /**
     * Only this type value triggers the PDF-to-image snapshot. Other type values are just
     * uploaded.
     */
    private static final String PDF_UPLOAD = "s3_pdf_upload";

    /**
     * Returns a new instance each time. The class keeps no state besides the constants.
     */
    public static InvoiceFileUploadService newInstance() {
        return new InvoiceFileUploadService();
    }

    /**
     * @param type      s3_pdf_upload、s3_ofd_upload、s3_file_upload（xml 压缩包）
     * @param remoteUrl 已上传过的远程地址，重新上传时覆盖
     * @return 远程地址及 pdf 的快照地址（其他文件为空）；上传失败时均为空
     */
    public Pair<String, String> upload(byte[] fileBytes, String localUrl, String taxNo, String type, String fileName,
                                       boolean test, String remoteUrl) {
        try {
            // On re-upload the directory is the existing URL up to and including its last slash,
            // e.g. a/b/x.pdf gives a/b/. A remoteUrl with no slash gives an empty directory.
            // Otherwise the directory is the invoice root for s3 or s3test followed by the tax
            // number and a slash.
            String dir = StringUtils.isNotBlank(remoteUrl) ? remoteUrl.substring(0, remoteUrl.lastIndexOf('/') + 1)
                    : FileUploadUtils.getInvoiceDir(test ? "s3test" : "s3") + taxNo + "/";
            // Re-upload writes to remoteUrl itself, so the file keeps its old address. A new
            // upload uses dir plus fileName.
            String url = FileUploadUtils.uploadBytes(StringUtils.isNotBlank(remoteUrl) ? remoteUrl : dir + fileName,
                    fileName, fileBytes);
            String snapshotUrl = "";
            if (PDF_UPLOAD.equals(type)) {
                // The snapshot name replaces the text after the last dot, e.g. inv.pdf becomes
                // inv.jpg, and the snapshot is stored in the same directory as the file.
                snapshotUrl = new OutputFileService().pdf2image(fileBytes, dir,
                        StringUtils.substringBeforeLast(fileName, ".") + ".jpg");
            }
            return Pair.of(url, snapshotUrl);
        } catch (Exception e) {
            log.error(String.format("发票文件%1$s上传失败，本地文件%2$s", fileName, localUrl), e);
            return Pair.of("", "");
        }
    }
}
