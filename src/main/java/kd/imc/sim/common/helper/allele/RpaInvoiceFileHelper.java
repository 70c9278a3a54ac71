/*
 * Fetches the files of an invoice issued through the RPA channel, stores them on the file server
 * and writes the resulting addresses back to the database. invokeRpaFileDown runs on a pool
 * thread, filters the invoice, loads its sim_vatinvoice_file rows, waits five seconds and hands
 * the rows to rpaFileBatchDownload. rpaFileBatchDownload takes a per-invoice distributed lock,
 * queries the platform by order number and passes the reply to downloadFile. downloadFile mutates
 * the file rows and the caller's invoice object in memory, and invokeRpaFileDown then saves both.
 * The order matters because the saves only persist what downloadFile already set on the shared
 * objects.
 */
package kd.imc.sim.common.helper.allele;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.FileType;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.DownLoadCenterHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.bdm.common.util.EncrypteUtil;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.lqpt.service.schedule.DownLoadXmlScheduleService;
import kd.imc.sim.common.dto.allele.AllEleQueryInvoiceRequestDTO;
import kd.imc.sim.common.dto.allele.AllEleUpdateInvoiceStatusRequestDTO;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>RPA发票文件处理工具类</p>
 *
 */
public class RpaInvoiceFileHelper {
    private static final Log LOGGER = LogFactory.getLog(RpaInvoiceFileHelper.class);

    /**
     * 下载RPA开具的发票文件
     * 先查询开具的发票结果信息，再下载PDF、OFD和XML文件(或XML的压缩包)，
     * 并将文件保存到文件服务器，更新发票文件信息的文件URL.
     */
    public static void invokeRpaFileDown(DynamicObject invoice) {

        // 开启线程池，提交进行下载发票文件任务
        ThreadPoolsHelper.checkAllEInvoiceFileThreadPool.execute(() -> {
            // The whole task body sits inside this try, so any failure on the pool thread is
            // logged with the order and invoice numbers instead of escaping the executor.
            try {
                // 开具平台只处理RPA通道开具的发票文件
                String issuesource = invoice.getString("issuesource");
                // Only issue source "12" is handled; any other source returns before any database
                // or platform call.
                if (!"12".equals(issuesource)) {
                    return;
                }

                String invoiceno = invoice.getString("invoiceno");
                // A blank invoice number leaves no key to find the file rows, so the task stops.
                if (StringUtils.isBlank(invoiceno)) {
                    return;
                }

                // 获取发票文件实体数据
                QFilter filter = new QFilter("invoiceno", "=", invoiceno);
                String selectProperties = PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice_file");
                // Loads every file row sharing this invoice number with all its properties; each
                // row carries one filetype that downloadFile handles separately.
                DynamicObject[] invoiceFiles = BusinessDataServiceHelper.load("sim_vatinvoice_file",
                        selectProperties, filter.toArray());
                if (invoiceFiles == null || invoiceFiles.length == 0) {
                    return;
                }

                // The first row's channel decides for all rows; a "virtual" channel ends the task
                // before the five-second wait.
                String issuechannel = invoiceFiles[0].getString("issuechannel");
                if ("virtual".equals(issuechannel)) {
                    return;
                }

                // 开具后暂停后查询文件
                Thread.sleep(5000);

                // 查询Rpa开具文件,并将文件下载到本地，更新发票文件字段
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info(String.format("发票流水号[%s],号码[%s]开票完成后查询数电票文件生成状态", invoice.getString("orderno"),
                            invoice.getString("invoiceno")));
                }

                // The list holds the same row objects as the array, so fields set on them in
                // downloadFile are what the later update(invoiceFiles) saves.
                List<DynamicObject> invoiceFileList = Arrays.stream(invoiceFiles).collect(Collectors.toList());
                AllEleQueryInvoiceRequestDTO request = new AllEleQueryInvoiceRequestDTO();
                issuechannel = invoiceFileList.get(0).getString("issuechannel");
                // Only the "rpa" channel downloads; any other non-virtual channel just waits and
                // exits.
                if ("rpa".equals(issuechannel)) {
                    rpaFileBatchDownload(request, invoice, invoiceFileList);

                    // Saved even when the lock was busy or the query failed, in which case the
                    // rows go back unchanged.
                    ImcSaveServiceHelper.update(invoiceFiles);

                    // 更新发票记录的文件字段
                    DynamicObject invoiceDy = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                            String.join(",", "fileurl", "ofdstatus", "pdffileurl", "snapshoturl", "xmlfileurl"),
                            new QFilter("id", "=", invoice.getPkValue()).toArray());
                    // The stored invoice is loaded with only the five file fields and overwritten
                    // from the in-memory invoice, which setInvocieFileUrl updated for each file
                    // uploaded under a local callback type; fields it did not touch keep the
                    // caller's values.
                    if (invoiceDy != null) {
                        String fileurl = invoice.getString("fileurl");
                        invoiceDy.set("fileurl", fileurl);
                        invoiceDy.set("ofdstatus", invoice.get("ofdstatus"));
                        invoiceDy.set("pdffileurl", invoice.getString("pdffileurl"));
                        invoiceDy.set("snapshoturl", invoice.getString("snapshoturl"));
                        invoiceDy.set("xmlfileurl", invoice.getString("xmlfileurl"));
                        ImcSaveServiceHelper.update(invoiceDy);
                    }

                }
            } catch (Exception e) {
                LOGGER.error(String.format("发票流水号[%s],号码[%s]开票完成后查询数电票文件失败", invoice.getString("orderno"),
                        invoice.getString("invoiceno")), e);
            }
        });
    }

    /***
     * @Desc: rpa批量下载rpa开具的发票文件
     * @Param: [request, invoiceDy, fileDyList]
     * @Return: void
     */
    public static void rpaFileBatchDownload(AllEleQueryInvoiceRequestDTO request, DynamicObject invoiceDy,
                                            List<DynamicObject> fileDyList) {
        String invoiceno = invoiceDy.getString("invoiceno");
        // The lock name is the invoice number plus a fixed suffix, so concurrent runs for one
        // invoice serialize; tryLock does not wait, so a run that loses returns at once and
        // downloads nothing.
        DLock dLock = DLock.create(invoiceno + "checkFileExists");
        try {
            if (!dLock.tryLock()) {
                return;
            }
            // 请求参数
            request.setSerialNo(invoiceDy.getString("orderno"));
            // The query is keyed by the invoice's order number, used as the serial number.
            request.setRequest_path(AllEleInterfaceTypeEnum.QUERY_INVOICE_BY_ORDERNO.getRequestPath());
            // The seller's tax number is passed with the request to doPost.
            String taxno = invoiceDy.getString("salertaxno");
            AllEleResponseDTO<AllEleUpdateInvoiceStatusRequestDTO> response = AllEleServiceHelper.doPost(taxno, request,
                    AllEleUpdateInvoiceStatusRequestDTO.class);
            // On an unsuccessful reply nothing is downloaded, and the rows are later saved without
            // changes.
            if (!response.getSuccess()) {
                return;
            }
            AllEleUpdateInvoiceStatusRequestDTO data = response.getData();
            downloadFile(data, invoiceDy, fileDyList);

        } finally {
            if (dLock != null) {
                // close runs in every case, including when tryLock failed.
                dLock.close();
            }
        }
    }

    /**
     * 下载文件
     */
    public static void downloadFile(AllEleUpdateInvoiceStatusRequestDTO data, DynamicObject invoiceDy,
                                    List<DynamicObject> fileDyList) {
        for (DynamicObject fileDy : fileDyList) {
            // 文件类型
            String fileType = fileDy.getString("filetype");
            boolean exist = false;
            // The reply is used only to confirm that a URL of the matching kind exists; the
            // download itself uses the row's own remotefileurl.
            switch (fileType) {
                case "ofd":
                    exist = StringUtils.isNotBlank(data.getOfdUrl());
                    break;
                case "pdf":
                    exist = StringUtils.isNotBlank(data.getPdfUrl());
                    break;
                case "xml":
                    exist = StringUtils.isNotBlank(data.getXmlUrl());
                    break;
                // A jpg row counts as available when the PDF URL is present, since the reply has
                // no separate image URL here.
                case "jpg":
                    exist = StringUtils.isNotBlank(data.getPdfUrl());
                    break;
                // Unknown file types keep exist false and are skipped entirely.
                default:
                    break;
            }
            if (exist) {
                // The remote status is marked before the callback check, so it is recorded even
                // when the file is not fetched.
                fileDy.set("remotefilestatus", "1");
                boolean remoteFileNotDownload = remoteFileNotDownload(fileDy);
                if (remoteFileNotDownload) {
                    // 不下载远程文件到本地
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(String.format("发票号码[%s]rpa开票，配置为回调远程地址，不下载文件到文件服务器",
                                fileDy.getString("invoiceno")));
                    }
                    continue;
                }
                // 下载文件
                InputStream inputStream = null;
                try {
                    if (FileType.XML.getFileExtension().equals(fileType)) {
                        // 特殊处理 xml 文件为压缩包格式的时候,需要解压
                        if (isZipFile(fileDy.getString("remotefileurl"))) {
                            if (LOGGER.isInfoEnabled()) {
                                LOGGER.info(String.format("发票号码[%s]xml文件里面是zip啊", fileDy.getString("invoiceno")));
                            }
                            // Yields the first decompressed entry; if that fails, a KDBizException
                            // is thrown and caught below, so the row keeps no local URL.
                            inputStream = getXmlInputStream(fileDy);
                        } else {
                            inputStream = DownLoadCenterHelper.getInputStream(fileDy.getString("remotefileurl"));
                        }
                    } else {
                        inputStream = DownLoadCenterHelper.getInputStream(fileDy.getString("remotefileurl"));
                    }

                    // For example invoice 24110000000000000001 with type pdf gives
                    // "24110000000000000001.pdf", stored under the simeinv invoice directory.
                    String fileName = fileDy.getString("invoiceno") + "." + fileType;

                    String fileUrl = FileUploadUtils.upload(
                            FileUploadUtils.getInvoiceDir("simeinv") + fileName, fileName,
                            inputStream);
                    // A blank URL from the upload leaves localfileurl and localfilestatus unset
                    // without raising an error.
                    if (StringUtils.isNotBlank(fileUrl)) {
                        fileDy.set("localfileurl", fileUrl);
                        fileDy.set("localfilestatus", "1");

                        // 设置发票文件地址字段
                        if ("local".equals(fileDy.getString("callbacktype"))) {
                            setInvocieFileUrl(fileType, fileUrl, invoiceDy);
                        }
                    }
                } catch (Exception e) {
                    // A failure on one file is logged and the loop moves on to the next row, so
                    // the other types can still succeed.
                    LOGGER.error(String.format("从RPA下载文件失败，文件地址是%s", fileDy.getString("remotefileurl")), e.getMessage());
                } finally {
                    // Close failures are swallowed so they cannot mask the result of the upload.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * 发票文件回调地址处理
     *
     * @param fileDy 发票文件信息
     * @return 如果是回调远程地址且未配置下载到本地,不再保存文件到文件服务.
     */
    public static boolean remoteFileNotDownload(DynamicObject fileDy) {
        // Returns true only when callbacktype is "remote" and the download2local setting is not
        // "1". For example, remote with "0" gives true and the file is skipped; remote with "1"
        // gives false; a "local" callback type gives false without reading the setting.
        boolean remoteFileNotDownload = false;
        // 发票文件回调类型为回调到远程时不保存文件到本地
        if (!"remote".equals(fileDy.getString("callbacktype"))) {
            return remoteFileNotDownload;
        }

        // 配置为下载到本地时仍保存文件
        String remoteFileToLocalConfig = ImcConfigUtil.getValue("invoicefile_config", "download2local");
        if ("1".equals(remoteFileToLocalConfig)) {
            return remoteFileNotDownload;
        }

        remoteFileNotDownload = true;
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("发票号码[%s]rpa开票，配置为回调远程地址，不下载文件到文件服务器",
                    fileDy.getString("invoiceno")));
        }
        return remoteFileNotDownload;
    }

    /**
     * 设置发票文件地址字段
     *
     * @param fileType   文件类型
     * @param fileUrl    地址
     * @param invoiceDy  发票
     */
    private static void setInvocieFileUrl(String fileType, String fileUrl, DynamicObject invoiceDy) {
        // Maps each file type to its invoice field; only ofd also sets ofdstatus to "1", and
        // unknown types change nothing.
        switch (fileType) {
            case "ofd":
                invoiceDy.set("fileurl", fileUrl);
                invoiceDy.set("ofdstatus", "1");
                break;
            case "pdf":
                invoiceDy.set("pdffileurl", fileUrl);
                break;
            case "xml":
                invoiceDy.set("xmlfileurl", fileUrl);
                break;
            case "jpg":
                invoiceDy.set("snapshoturl", fileUrl);
                break;
            default:
                break;
        }
    }

    private static InputStream getXmlInputStream(DynamicObject fileDy) {
        InputStream inputStream = null;
        // The whole remote file is read into memory before it is decompressed, so archive size
        // bounds memory use.
        try (InputStream instr = DownLoadCenterHelper.getInputStream(fileDy.getString("remotefileurl"))) {
            byte[] bytes = AllEleInvoiceFileHelper.inputStreamToByteArray(instr);
            DownLoadXmlScheduleService downloadXmlScheduleService = new DownLoadXmlScheduleService();
            Map<String, byte[]> map = downloadXmlScheduleService.decompress(bytes);
            if (!CollectionUtils.isEmpty(map)) {
                List<String> keys = new ArrayList<>(map.keySet());
                // Takes the first key in the map's iteration order, so an archive holding several
                // entries yields just one of them.
                inputStream = new ByteArrayInputStream(map.get(keys.get(0)));
                return inputStream;
            }

        } catch (Exception e) {
            LOGGER.error("解压缩文件失败" + e.getMessage(), e);
        }
        // Reached when the map is empty or any step threw; the exception leaves it to
        // downloadFile, which logs it.
        throw new KDBizException(
                ResManager.loadKDString("未获取到发票文件，请稍后再试！", "SimVatInvoiceFileTask_0", "imc-sim-common", new Object[0]));
    }

    /**
     * 通过remoteFileUrl下载后判断文件是否是压缩文件
     *
     * @param remoteFileUrl 远程文件地址
     * @return true: zip格式的压缩包、文件为空或读取失败 false:非zip格式的压缩包
     */
    private static boolean isZipFile(String remoteFileUrl) {
        try (InputStream inputStream = DownLoadCenterHelper.getInputStream(remoteFileUrl)) {
            byte[] fileHeadByte = new byte[28];
            // 头4个字节转成16进制字符串，判断是否是504b0304（zip的标识文件头）
            int i = inputStream.read(fileHeadByte, 0, 28);
            if (i == -1) {
                // An empty stream, like a blank header or a read error, is treated as a zip, which
                // sends the XML through getXmlInputStream, where it then fails.
                return true;
            }
            String header = EncrypteUtil.byte2hex(fileHeadByte);
            if (StringUtils.isBlank(header)) {
                return true;
            }
            // Upper-casing with Locale.ENGLISH keeps the comparison independent of the server's
            // default locale.
            return header.toUpperCase(Locale.ENGLISH).startsWith("504B0304");
        } catch (Exception e) {
            LOGGER.error("解压缩文件失败" + e.getMessage(), e);
            return true;
        }
    }
}
