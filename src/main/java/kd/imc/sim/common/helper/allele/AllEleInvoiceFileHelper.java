/*
 * Builds the file set for fully digital invoices (XML, OFD, PDF and a JPG snapshot) and stores one
 * sim_vatinvoice_file record per file. addFileRecord takes a distributed lock on the invoice
 * number and skips the work when records already exist near the issue time. It then calls the
 * per-type creators in fileTypes order, passing the PDF step's snapshot URL pair on to the JPG
 * step. For the rpa channel the creators only copy URLs already on the invoice. Otherwise they map
 * a prepared copy of the invoice into FullDigitalEInvoice or FullDigitalEInvoiceXml beans, render
 * bytes with OutputFileService, upload them locally and, for remote callback, through
 * InvoiceFileUploadService. The remaining helpers build the printed remark, special-business
 * details, vehicle data and masked ID numbers, and the creators write URLs and status flags back
 * onto the invoice object.
 */
package kd.imc.sim.common.helper.allele;

import com.google.common.collect.Lists;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.FileType;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.dto.allelespecial.BillCoBuyerItemVo;
import kd.imc.bdm.common.helper.AddressSplitHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.SendMsgEmailService;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.common.util.ZipUtils;
import kd.imc.bdm.file.fpy.enums.InvoiceTypeEnum;
import kd.imc.bdm.file.fpy.enums.SpecialTypeEnum;
import kd.imc.bdm.file.fpy.enums.SpecificTaxationMethodEnum;
import kd.imc.bdm.file.fpy.enums.TaxpayerTypeEnum;
import kd.imc.bdm.file.fpy.model.pdf.fedi.CargoTransportItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoiceItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.PassengerTransportItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.UserCarInfo;
import kd.imc.bdm.file.fpy.model.pdf.fedi.VehicleCarInfo;
import kd.imc.bdm.file.fpy.model.xml.ConstructionServicesItem;
import kd.imc.bdm.file.fpy.model.xml.EtaxInvoiceExtraInfo;
import kd.imc.bdm.file.fpy.model.xml.FullDigitalEInvoiceXml;
import kd.imc.bdm.file.fpy.model.xml.RealEstateLeaseItem;
import kd.imc.bdm.file.fpy.model.xml.RealEstateSalesItem;
import kd.imc.bdm.file.fpy.service.OutputFileService;
import kd.imc.bdm.file.fpy.util.EInvoicePdfUtils;
import kd.imc.bdm.file.util.ErrorType;
import kd.imc.bdm.file.util.Handle;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.sim.common.enums.TransportTypeEnum;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.service.IssueInvoiceService;
import kd.imc.sim.common.service.file.InvoiceFileUploadService;
import kd.imc.sim.common.service.issueinvoice.impl.AllEleIssueInvoiceImpl;
import kd.imc.sim.common.utils.MathUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 发票文件帮助类
 *
 */
public class AllEleInvoiceFileHelper {

    private static final Log log = LogFactory.getLog(AllEleInvoiceFileHelper.class);

    /**
     * The order matters: PDF must come before JPG, because addFileRecord hands the pair returned
     * by createPdf to createJpg. The same array is also the filetype filter in the duplicate
     * check, so any type added here is counted when deciding whether records already exist.
     */
    private static final String[] fileTypes = new String[]{
            FileType.XML.getFileExtension(), FileType.OFD.getFileExtension(),
            FileType.PDF.getFileExtension(), FileType.JPG.getFileExtension()
    };

    /**
     * Full-width bracketed suffix appended to personal buyer names. setBuyerNameByInvoice checks
     * endsWith against this exact string, so the suffix is never appended twice.
     */
    public static final String personStr = "（个人）";

    /**
     * Adjusts the remark for deduction-taxed invoices, then creates and saves four file records in
     * one call, but only for fully digital or fully digital vehicle/used-car invoice types. It
     * returns without writing anything when matching records already exist. The lock is released
     * in finally even if a creator or the save throws. The creators change URL, snapshot and
     * status fields on invoice, but only the new file records are passed to the save here.
     */
    public static void addFileRecord(DynamicObject invoice, String issueChannel) {
        DLock dLock = null;
        try {
            boolean isAllEVehicleOrAllEUsedCar = InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype"));
            // The remark step has its own try, so a failure there is only logged and file creation
            // continues. It also runs before the invoice-type check below, so it can change the
            // remark of invoices for which no files are created.
            try {
                // 差额征税时在备注前添加扣除额提示
                if (!isAllEVehicleOrAllEUsedCar && "13".equals(invoice.getString("issuesource"))
                        && TaxedTypeEnum.all_e_deduction.getValue().equals(invoice.getString("taxedtype"))) {
                    String remark = invoice.getString("remark");
                    BigDecimal deduction = invoice.getBigDecimal("deduction");
                    // substring(0, 3) keeps only the label "扣除额", without the placeholder. The
                    // label detects a prefix added by an earlier call, so repeated calls do not
                    // stack the deduction text.
                    String deductionDescription = "扣除额：%s。".substring(0, 3);
                    // String.valueOf turns a null remark into "null", so contains does not throw.
                    // The prefix is written only when BigDecimalUtil.compareZero returns false for
                    // the deduction.
                    if (!BigDecimalUtil.compareZero(deduction) && !String.valueOf(remark).contains(deductionDescription)) {
                        // Example: a deduction of 1234.567 becomes 1234.57, giving "扣除额：1234.57。".
                        // A deduction of 100 becomes 100.00, stripTrailingZeros turns it into
                        // 1E+2, and toPlainString prints "100". A non-blank existing remark
                        // follows the prefix after a line separator.
                        String deducRemark = String.format("扣除额：%s。", deduction.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                        invoice.set("remark", deducRemark + (StringUtils.isBlank(remark) ? "" : System.lineSeparator() + remark));
                    }
                }
            } catch (Exception e) {
                log.error("dealTaxedRemarkFail" + e.getMessage(),e);
            }
            // Types other than fully digital and fully digital vehicle/used car stop here, after
            // the remark adjustment has already been applied.
            if (!InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))
                    && !isAllEVehicleOrAllEUsedCar) {
                return;
            }
            if (log.isInfoEnabled()) {
                log.info(String.format("发票号码:[%s]新增文件记录", invoice.getString("invoiceno")));
            }
            String invoiceNo = invoice.getString("invoiceno");
            Date issueTime = invoice.getDate("issuetime");

            // The lock key is the class's toString ("class " plus the qualified name) joined with
            // the invoice number. Concurrent calls for the same number therefore serialize the
            // check-then-insert below, while calls for different numbers do not block each other.
            dLock = DLock.create(AllEleInvoiceFileHelper.class + invoice.getString("invoiceno"));
            dLock.lock();
            // 开票时间前后各一天范围内查询已有文件记录
            QFilter qFilter = new QFilter("issuetime", ">=", DateUtils.addDay(issueTime, -1))
                    .and("issuetime", "<=", DateUtils.addDay(issueTime, 1))
                    .and("filetype", "in", fileTypes)
                    .and("invoiceno", "=", invoiceNo);
            DynamicObject[] files = BusinessDataServiceHelper.load("sim_vatinvoice_file",
                    String.join(",", "callbacktype", "localfilestatus", "remotefilestatus"), qFilter.toArray());
            if (files.length != 0) {
                return;
            }

            // Capacity four matches fileTypes. One record is added per file type even when
            // generating that file failed; the local and remote status fields tell which files
            // succeeded.
            List<DynamicObject> records = new ArrayList<>(4);
            // Stays null until the pdf case has run. createJpg leaves its record without URLs or
            // status when it receives null.
            Pair<String, String> snapshotUrlPair = null;
            // 预先返回pdf快照地址, 用于给jpg文件地址赋值
            for (String fileType : fileTypes) {
                DynamicObject invoiceFile = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice_file");
                invoiceFile.set("salertaxno", invoice.getString("salertaxno"));
                invoiceFile.set("orderno", invoice.getString("orderno"));
                invoiceFile.set("invoiceno", invoice.getString("invoiceno"));
                invoiceFile.set("invoiceid", invoice.getPkValue());
                invoiceFile.set("issuetime", invoice.get("issuetime"));
                invoiceFile.set("issuechannel", issueChannel);
                invoiceFile.set("filetype", fileType);
                invoiceFile.set("invoicetype", invoice.getString("invoicetype"));
                // Read once per record inside the loop. The value "notUploadS3" selects local
                // callback, and anything else, including a missing value, selects remote. Every
                // creator branches on callbacktype, so it must be set before the switch.
                String notUploadS3 = ImcConfigUtil.getValue("invoicefile_config", "not_upload_s3");
                if ("notUploadS3".equals(notUploadS3)) {
                    invoiceFile.set("callbacktype", "local");
                } else {
                    invoiceFile.set("callbacktype", "remote");
                }
                // The cases match the extension strings literally. An extension from FileType that
                // is not one of these four reaches default, and its record is saved with only the
                // shared fields set above.
                switch (fileType) {
                    case "pdf":
                        snapshotUrlPair = createPdf(invoice, invoiceFile);
                        break;
                    case "xml":
                        createXml(invoice, invoiceFile);
                        break;
                    case "ofd":
                        createOfd(invoice, invoiceFile);
                        break;
                    case "jpg":
                        createJpg(invoice, invoiceFile, snapshotUrlPair);
                        break;
                    default:
                        break;
                }

                records.add(invoiceFile);
            }
            // The four records are saved together after the loop. URL and status changes the
            // creators made on invoice are not part of this save.
            ImcSaveServiceHelper.save(records);
            if (log.isInfoEnabled()) {
                log.info(String.format("发票号码:[%s]新增文件记录结束", invoice.getString("invoiceno")));
            }
        } finally {
            // dLock is still null when the method returned before the lock was created, for
            // example for an unsupported invoice type.
            if (dLock != null) {
                dLock.unlock();
            }
        }
    }

    /**
     * Fills the snapshot record from the pair built by the PDF step: the key is the local image
     * URL and the value is the remote one. Each status is "1" when its URL is non-blank and "-1"
     * otherwise. For rpa, createPdf returns ("", snapshoturl), which gives a local status of -1
     * and a remote URL whose status is then forced to -1 below.
     */
    public static void createJpg(DynamicObject invoice, DynamicObject invoiceFile,
                                 Pair<String, String> snapshotUrlPair) {
        if (snapshotUrlPair != null) {
            String localFile = snapshotUrlPair.getKey();
            String remoteFile = snapshotUrlPair.getValue();
            invoiceFile.set("localfileurl", localFile);
            invoiceFile.set("localfilestatus", StringUtils.isNotBlank(localFile) ? "1" : "-1");
            invoiceFile.set("remotefileurl", remoteFile);
            invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(remoteFile) ? "1" : "-1");
            // For rpa the remote status is set to "-1" even when a remote URL was copied in.
            if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
                invoiceFile.set("remotefilestatus", "-1");
                // rpa不需要本地回调必须清空
                if ("local".equals(invoiceFile.getString("callbacktype"))) {
                    invoice.set("snapshoturl", "");
                }
            }
        }
    }

    /**
     * For rpa it records the OFD URL already on the invoice as the remote URL with status "-1" and
     * generates nothing. Other channels render and upload the file through createLqOrVirtualOfd.
     */
    public static void createOfd(DynamicObject invoice, DynamicObject invoiceFile) {
        if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
            invoiceFile.set("remotefileurl", invoice.getString("fileurl"));
            invoiceFile.set("remotefilestatus", "-1");
            // rpa不需要本地回调必须清空
            if ("local".equals(invoiceFile.getString("callbacktype"))) {
                invoice.set("fileurl", "");
            }
        } else {
            createLqOrVirtualOfd(invoice, invoiceFile);
        }
    }

    /**
     * Resolves the organisation's enterprise info, renders an OFD from a prepared copy of the
     * invoice and uploads it under the simeinv directory. It then either uploads the file to
     * remote storage or uses the local URL. The resulting URL goes into the invoice's fileurl, and
     * ofdstatus is set from whether that URL is blank.
     */
    private static void createLqOrVirtualOfd(DynamicObject invoice, DynamicObject invoiceFile) {
        try {
            // orgid must be set, and TaxUtils must return enterprise info that has an epinfo. A
            // null anywhere here throws inside the try and ends in the generic catch with both
            // statuses set to -1.
            DynamicObject epInfo = TaxUtils.getEpInfoByOrg(invoice.getDynamicObject("orgid").getLong("id"));
            DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
            String orgTaxNo = epBaseInfo.getString("number");

            String dir = FileUploadUtils.getInvoiceDir("simeinv");
            String ofdFileName = invoice.getString("invoiceno") + ".ofd";
            // testFlag becomes true for the virtual channel, and for lqpt when the bdm_lqpt config
            // sxcsbz is "1". In the lqpt case the file is also named by order number instead of
            // invoice number. The flag is passed both to the rendered bean and to the remote
            // upload.
            boolean testFlag = false;
            if ("virtual".equals(invoiceFile.getString("issuechannel"))) {
                testFlag = true;
            } else if ("lqpt".equals(invoiceFile.getString("issuechannel"))
                    && "1".equals(ImcConfigUtil.getValue("bdm_lqpt", "sxcsbz"))) {
                ofdFileName = invoice.getString("orderno") + ".ofd";
                testFlag = true;
            }

            //根据发票类型来判断是否需要加个人抬头
            DynamicObject dataInvoice  = getAcquisitionData(invoice, orgTaxNo);

            String zgswskfjdm = epInfo.getString("zgswskfjdm");

            OutputFileService outputFileService = new OutputFileService();
            FullDigitalEInvoice eInvoice = createFullDigitalEInvoice(dataInvoice);
            eInvoice.setTest(testFlag);
            // The tax bureau code is overridden only when the enterprise info has a non-empty
            // zgswskfjdm. Otherwise the bean keeps whatever the field mapping gave it.
            if (StringUtils.isNotEmpty(zgswskfjdm)) {
                eInvoice.setTaxBureauCode(zgswskfjdm);
            }

            byte[] ofd = outputFileService.createOfd(eInvoice);
            // No bytes means no upload: both statuses become -1, ofdstatus becomes "0", and
            // fileurl is cleared so the invoice does not keep pointing at an earlier file.
            if (ofd == null) {
                invoiceFile.set("localfilestatus", "-1");
                invoiceFile.set("remotefilestatus", "-1");
                invoice.set("ofdstatus", "0");
                invoice.set("fileurl", "");
                return;
            }
            String fileFullName = dir + ofdFileName;
            // Removes any file already stored under the same full name before uploading the new
            // bytes under it.
            FileUploadUtils.delete(fileFullName);
            String ofdUrl = FileUploadUtils.uploadBytes(fileFullName, ofdFileName, ofd);
            invoiceFile.set("localfileurl", ofdUrl);
            invoiceFile.set("localfilestatus", "1");

            if ("remote".equals(invoiceFile.getString("callbacktype"))) {
                // The uploader receives the bytes, the local URL, the org tax number, the config
                // key s3_ofd_upload, a name built by SendMsgEmailService.getFileName with ".ofd",
                // testFlag and the record's current remote URL, which is unset on a freshly
                // created record. Only the pair's key, the remote file URL, is used for OFD.
                Pair<String, String> urlPair = uploadS3(ofd, ofdUrl, orgTaxNo,
                        "s3_ofd_upload", SendMsgEmailService.getFileName(invoice, ".ofd"), testFlag, invoiceFile.getString("remotefileurl"));
                invoiceFile.set("remotefileurl", urlPair.getKey());
                invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(urlPair.getKey()) ? "1" : "-1");
                invoice.set("fileurl", urlPair.getKey());
            } else {
                // 本地回调，使用本地地址
                invoiceFile.set("remotefilestatus", "-1");
                invoice.set("fileurl", ofdUrl);
            }
            // Derived from whichever branch ran. With remote callback, a blank remote URL gives
            // "0" even though the local upload succeeded.
            invoice.set("ofdstatus", StringUtils.isNotBlank(invoice.getString("fileurl")) ? "1" : "0");

        } catch (KDBizException e) {
            // Business exceptions with code USER_ERROR_A0420 are logged and both statuses are set
            // to "1". Any other business exception sets both to "-1" without logging.
            ErrorCode errorCode = e.getErrorCode();
            if (ErrorType.USER_ERROR_A0420.errcode.equals(errorCode.getCode())) {
                log.error(String.format("生成ofd失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
                invoiceFile.set("localfilestatus", "1");
                invoiceFile.set("remotefilestatus", "1");
            } else {
                invoiceFile.set("localfilestatus", "-1");
                invoiceFile.set("remotefilestatus", "-1");
            }
        } catch (Exception e) {
            // Any other failure logs the whole invoice as JSON and marks both statuses -1.
            log.error(String.format("生成ofd失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
            invoiceFile.set("localfilestatus", "-1");
            invoiceFile.set("remotefilestatus", "-1");
        }
    }

    /**
     * For rpa the record takes pdffileurl as its remote URL with status -1. The method then
     * returns ("", snapshoturl) for createJpg to use. Other channels delegate with testFlag false,
     * which createLqOrVirtualPdf can still switch on based on the channel.
     */
    public static Pair<String, String> createPdf(DynamicObject invoice, DynamicObject invoiceFile) {
        if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
            invoiceFile.set("remotefileurl", invoice.getString("pdffileurl"));
            invoiceFile.set("remotefilestatus", "-1");
            // rpa不需要本地回调必须清空
            if ("local".equals(invoiceFile.getString("callbacktype"))) {
                invoice.set("pdffileurl", "");
            }
            return Pair.of("", invoice.getString("snapshoturl"));
        }

        return createLqOrVirtualPdf(invoice, invoiceFile, false);
    }

    /**
     * Same rpa handling as createOfd, using xmlfileurl; other channels go through
     * createLqOrVirtualXml.
     */
    public static void createXml(DynamicObject invoice, DynamicObject invoiceFile) {
        if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
            invoiceFile.set("remotefileurl", invoice.getString("xmlfileurl"));
            invoiceFile.set("remotefilestatus", "-1");
            // rpa不需要本地回调必须清空
            if ("local".equals(invoiceFile.getString("callbacktype"))) {
                invoice.set("xmlfileurl", "");
            }
        } else {
            createLqOrVirtualXml(invoice, invoiceFile);
        }
    }

    /**
     * Follows the same channel, test-flag and file-naming rules as the OFD path, but builds the
     * richer FullDigitalEInvoiceXml, which carries enterprise attributes. The XML is uploaded
     * locally as is; with remote callback a zip containing it is uploaded under the config key
     * s3_file_upload with a ".zip" name. The result goes into xmlfileurl; unlike the OFD path, no
     * separate status field is set on the invoice.
     */
    private static void createLqOrVirtualXml(DynamicObject invoice, DynamicObject invoiceFile) {
        try {
            DynamicObject epInfo = TaxUtils.getEpInfoByOrg(invoice.getDynamicObject("orgid").getLong("id"));
            DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
            String orgTaxNo = epBaseInfo.getString("number");

            String fileNamePre = invoice.getString("invoiceno");

            boolean testFlag = false;
            if ("virtual".equals(invoiceFile.getString("issuechannel"))) {
                testFlag = true;
            } else if ("lqpt".equals(invoiceFile.getString("issuechannel"))
                    && "1".equals(ImcConfigUtil.getValue("bdm_lqpt", "sxcsbz"))) {
                fileNamePre = invoice.getString("orderno");
                testFlag = true;
            }

            // The XML is built from the same prepared copy as the PDF and OFD, so buyer naming and
            // any purchase reversal match across formats.
            DynamicObject dataInvoice = getAcquisitionData(invoice, orgTaxNo);
            FullDigitalEInvoiceXml eInvoiceXml = createFullDigitalEInvoiceXml(dataInvoice, epInfo, orgTaxNo);
            eInvoiceXml.setTest(testFlag);
            String zgswskfjdm = epInfo.getString("zgswskfjdm");
            if (StringUtils.isNotEmpty(zgswskfjdm)) {
                eInvoiceXml.setTaxBureauCode(zgswskfjdm);
            }

            OutputFileService outputFileService = new OutputFileService();
            byte[] xml = outputFileService.createXml(eInvoiceXml);
            // No bytes: both statuses become -1 and xmlfileurl on the invoice is left unchanged.
            if (xml == null) {
                invoiceFile.set("localfilestatus", "-1");
                invoiceFile.set("remotefilestatus", "-1");
                return;
            }
            String xmlFileName = fileNamePre + ".xml";
            String fileFullName = FileUploadUtils.getInvoiceDir("simeinv") + xmlFileName;
            FileUploadUtils.delete(fileFullName);
            String fileUrl = FileUploadUtils.uploadBytes(fileFullName, xmlFileName, xml);

            invoiceFile.set("localfileurl", fileUrl);
            invoiceFile.set("localfilestatus", "1");
            if ("remote".equals(invoiceFile.getString("callbacktype"))) {
                // The zip holds a single entry named like the local XML file. A null zip keeps the
                // local success, sets the remote status to -1 and clears xmlfileurl.
                byte[] zip = ZipUtils.compressFileDataToZIP(xml, fileNamePre + ".xml");
                if (zip != null) {
                    Pair<String, String> urlPair = uploadS3(zip, fileUrl, orgTaxNo,
                            "s3_file_upload", SendMsgEmailService.getFileName(invoice, ".zip"), testFlag, invoiceFile.getString("remotefileurl"));
                    invoiceFile.set("remotefileurl", urlPair.getKey());
                    invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(urlPair.getKey()) ? "1" : "-1");

                    invoice.set("xmlfileurl", urlPair.getKey());
                } else {
                    invoiceFile.set("remotefilestatus", "-1");
                    invoice.set("xmlfileurl", "");
                }
            } else {
                // 本地回调，使用本地地址
                invoiceFile.set("remotefilestatus", "-1");
                invoice.set("xmlfileurl", fileUrl);
            }
        } catch (KDBizException e) {
            // Same USER_ERROR_A0420 handling as the OFD path: that code logs and marks both
            // statuses "1"; any other business exception marks them "-1".
            ErrorCode errorCode = e.getErrorCode();
            if (ErrorType.USER_ERROR_A0420.errcode.equals(errorCode.getCode())) {
                log.error(String.format("生成xml失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
                invoiceFile.set("localfilestatus", "1");
                invoiceFile.set("remotefilestatus", "1");
            } else {
                invoiceFile.set("localfilestatus", "-1");
                invoiceFile.set("remotefilestatus", "-1");
            }
        } catch (Exception e) {
            log.error(String.format("生成xml失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
            invoiceFile.set("localfilestatus", "-1");
            invoiceFile.set("remotefilestatus", "-1");
        }
    }

    /**
     * 生成可用的pdf文件
     */
    private static Pair<String, String> createLqOrVirtualPdf(DynamicObject invoice, DynamicObject invoiceFile, boolean testFlag) {
        // Renders the PDF, uploads it, makes a JPG snapshot from the same bytes, and returns
        // (local snapshot URL, remote snapshot URL) for createJpg. pdffileurl and snapshoturl are
        // written onto the invoice. Every failure path returns ("", ""), which makes createJpg
        // mark the snapshot record -1 for both local and remote.
        try {
            DynamicObject epInfo = TaxUtils.getEpInfoByOrg(invoice.getDynamicObject("orgid").getLong("id"));
            DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
            String orgTaxNo = epBaseInfo.getString("number");

            String fileName = invoice.getString("invoiceno") + ".pdf";
            // The testFlag parameter can only be switched on here. In lqpt test mode the PDF is
            // named by order number, but the snapshot below is always named by invoice number.
            if ("virtual".equals(invoiceFile.getString("issuechannel"))) {
                testFlag = true;
            } else if ("lqpt".equals(invoiceFile.getString("issuechannel"))
                    && "1".equals(ImcConfigUtil.getValue("bdm_lqpt", "sxcsbz"))) {
                fileName = invoice.getString("orderno") + ".pdf";
                testFlag = true;
            }

            //根据发票类型来判断是否需要加个人抬头
            DynamicObject dataInvoice  = getAcquisitionData(invoice, orgTaxNo);

            String zgswskfjdm = epInfo.getString("zgswskfjdm");


            OutputFileService outputFileService = new OutputFileService();
            FullDigitalEInvoice eInvoice = createFullDigitalEInvoice(dataInvoice);
            eInvoice.setTest(testFlag);
            if (StringUtils.isNotEmpty(zgswskfjdm)) {
                eInvoice.setTaxBureauCode(zgswskfjdm);
            }
            byte[] pdf = outputFileService.createPdf(eInvoice);
            // Returns before any upload. The PDF record's own status fields keep what they had,
            // which is unset on a new record, and pdffileurl on the invoice is not touched.
            if (pdf == null) {
                return Pair.of("", "");
            }

            String dir = FileUploadUtils.getInvoiceDir("simeinv");
            String fullUrlName = dir + fileName;
            FileUploadUtils.delete(fullUrlName);

            String pdfUrl = FileUploadUtils.uploadBytes(fullUrlName, fileName, pdf);
            invoiceFile.set("localfileurl", pdfUrl);
            invoiceFile.set("localfilestatus", "1");

            // 由pdf生成jpg快照
            String imageUrl = outputFileService.pdf2image(pdf,dir,invoice.getString("invoiceno")+".jpg");
            invoice.set("snapshoturl", imageUrl);

            if ("remote".equals(invoiceFile.getString("callbacktype"))) {
                // Remote upload uses the config key s3_pdf_upload. The pair's key becomes the
                // remote PDF URL and its value the remote snapshot URL, which replaces the local
                // image URL set just above. The returned pair still carries the local image URL as
                // its key.
                Pair<String, String> urlPair = uploadS3(pdf, pdfUrl, orgTaxNo,
                        "s3_pdf_upload", SendMsgEmailService.getFileName(invoice, ".pdf"),
                        testFlag, invoiceFile.getString("remotefileurl"));
                invoice.set("pdffileurl", urlPair.getKey());
                invoice.set("snapshoturl", urlPair.getValue());
                invoiceFile.set("remotefileurl", urlPair.getKey());
                invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(urlPair.getKey()) ? "1" : "-1");
                return Pair.of(imageUrl, urlPair.getValue());
            }
            // 本地回调，使用本地地址
            invoice.set("pdffileurl", pdfUrl);
            invoiceFile.set("remotefilestatus", "-1");
            return Pair.of(imageUrl, "");

        } catch (KDBizException e) {
            // Same A0420 rule as the other formats for the PDF record. The snapshot record still
            // gets -1 through the empty pair returned below.
            ErrorCode errorCode = e.getErrorCode();
            if (ErrorType.USER_ERROR_A0420.errcode.equals(errorCode.getCode())) {
                log.error(String.format("生成pdf失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
                invoiceFile.set("localfilestatus", "1");
                invoiceFile.set("remotefilestatus", "1");
            } else {
                invoiceFile.set("localfilestatus", "-1");
                invoiceFile.set("remotefilestatus", "-1");
            }
            return Pair.of("", "");
        } catch (Exception e) {
            // Other exceptions are only logged; the PDF record's statuses are not set in this
            // branch.
            log.error(String.format("生成pdf失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
            return Pair.of("", "");
        }
    }

    /**
     * Creates a new InvoiceFileUploadService per call and passes every argument straight through.
     * Callers read the key as the remote file URL and, for PDFs, the value as the remote snapshot
     * URL.
     */
    private static Pair<String, String> uploadS3(byte[] fileBytes, String localUrl, String orgTaxNo, String type, String fileName, boolean testFlag, String remoteUrl) {
        return InvoiceFileUploadService.newInstance().upload(fileBytes, localUrl, orgTaxNo, type, fileName, testFlag, remoteUrl);
    }

    /**
     * Maps invoice fields onto the bean used for both PDF and OFD with
     * DynamicObjectUtil.dynamicObject2Bean. setCarInfo then rewrites the bean's invoice type to
     * its base code and attaches car data; its result decides whether the detail rows are
     * adjusted.
     */
    public static FullDigitalEInvoice createFullDigitalEInvoice(DynamicObject invoice) {
        FullDigitalEInvoice eInvoice = DynamicObjectUtil.dynamicObject2Bean(FullDigitalEInvoice.class, invoice);
        // 设置车辆信息，返回是否为车辆类发票
        boolean isCar = setCarInfo(invoice, eInvoice, null);

        // The remark is assembled only for types other than vehicle and used car. The check reads
        // the DynamicObject's type because the bean's type has just been rewritten.
        if (!InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype"))) {
            setRemark(eInvoice, invoice);
        }

        // 非车辆类发票处理明细行
        if (!isCar) {
            // Runs before the loop below, so additional rows (rowType "1") that this step fills
            // are blanked again by the loop.
            writeEstateSaleInfo(invoice, eInvoice);
            // 单价或数量为0或无值时，置为null
            List<FullDigitalEInvoiceItem> itemList = eInvoice.getItemList();
            // Price and quantity are cleared together even when only one is empty, so a row never
            // prints one without the other. Example: price 12.5 with quantity 0 ends with both
            // null.
            for (FullDigitalEInvoiceItem item : itemList) {
                if (MathUtils.isNullOrZero(item.getUnitPrice())
                        || MathUtils.isNullOrZero(item.getNum())) {
                    item.setUnitPrice(null);
                    item.setNum(null);
                }
                // 附加行，规格型号和单位不打印
                if ("1".equals(item.getRowType())) {
                    item.setSpecModel("");
                    item.setUnit("");
                }
            }
        }
        return eInvoice;
    }

    /**
     * 获取二手车数据
     *
     * @param invoice
     * @return
     */
    private static UserCarInfo getUserCarInfo(DynamicObject invoice) {
        // Maps the base used-car fields. issueway "1" marks reverse issuance. The issuer's name,
        // phone, address, tax number and bank data are trimmed (null becomes "") and copied into
        // the market fields when usedcarenterprisenature is "07", or into the auction fields when
        // it is "08". Any other value leaves both sets as the mapping produced them.
        UserCarInfo userCarInfo = DynamicObjectUtil.dynamicObject2Bean(UserCarInfo.class, invoice);
        String issueWay = invoice.getString("issueway");
        if ("1".equals(issueWay)) {
            userCarInfo.setReverseIssuance(true);
        }
        String usedCarEnterpriseNature = invoice.getString("usedcarenterprisenature");
        String issueName = StringUtils.trimToEmpty(invoice.getString("issuename"));
        String issuePhone = StringUtils.trimToEmpty(invoice.getString("issuephone"));
        String issueAddress = StringUtils.trimToEmpty(invoice.getString("issueaddress"));
        String issueTaxNo = StringUtils.trimToEmpty(invoice.getString("issuetaxno"));
        String issueBankName = StringUtils.trimToEmpty(invoice.getString("issuebankname"));
        String issueBankAccount = StringUtils.trimToEmpty(invoice.getString("issuebankaccount"));

        if ("07".equals(usedCarEnterpriseNature)) {
            userCarInfo.setMarketName(issueName);
            userCarInfo.setMarketPhoneNumber(issuePhone);
            userCarInfo.setMarketAddress(issueAddress);
            userCarInfo.setMarketTaxpayerId(issueTaxNo);
            userCarInfo.setMarketBankName(issueBankName);
            userCarInfo.setMarketBankAccNum(issueBankAccount);
        } else if ("08".equals(usedCarEnterpriseNature)) {
            userCarInfo.setAuctionName(issueName);
            userCarInfo.setAuctionPhoneNumber(issuePhone);
            userCarInfo.setAuctionAddress(issueAddress);
            userCarInfo.setAuctionTaxpayerId(issueTaxNo);
            userCarInfo.setAuctionBankName(issueBankName);
            userCarInfo.setAuctionBankAccNum(issueBankAccount);
        }
        return userCarInfo;
    }

    /**
     * 不动产销售信息
     *
     * @param invoice
     * @param eInvoice
     */
    private static void writeEstateSaleInfo(DynamicObject invoice, FullDigitalEInvoice eInvoice) {
        // Only for specialtype "E05". Row i of estatesales sets the unit and spec model of item i,
        // so the item list must be at least as long as estatesales. Additional rows are not
        // skipped here, unlike in the lease handling.
        if ("E05".equals(invoice.getString("specialtype"))) {
            List<FullDigitalEInvoiceItem> itemList = eInvoice.getItemList();
            DynamicObjectCollection estatesales = invoice.getDynamicObjectCollection("estatesales");
            for (int i = 0; i < estatesales.size(); i++) {
                itemList.get(i).setUnit(estatesales.get(i).getString("saleunit"));
                itemList.get(i).setSpecModel(estatesales.get(i).getString("saleestateid"));
            }
        }
    }

    /**
     * Returns the invoice data used for printing, working on the object returned by OrmUtils.clone
     * rather than setting fields on invoice itself. Vehicle and used-car types, matched by either
     * base code or type code, come back as cloned. orgTaxNo decides whether an agricultural
     * purchase invoice has its buyer and seller swapped.
     */
    public static DynamicObject getAcquisitionData(DynamicObject invoice, String orgTaxNo) {
        DynamicObject dataInvoice = (DynamicObject) OrmUtils.clone(invoice, false, false);
        String invoiceType = dataInvoice.getString("invoicetype");
        // 二手车票或机动车票，不做个人标记
        if (InvoiceType.ALL_E_PAPER_USED_CAR_ELE.getBaseCode().equals(invoiceType)
                || InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getBaseCode().equals(invoiceType)
                || InvoiceType.ALL_E_PAPER_USED_CAR_ELE.getTypeCode().equals(invoiceType)
                || InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode().equals(invoiceType)) {
            return dataInvoice;
        }
        String specialTypeStr = dataInvoice.getString("specialtype");
        SpecialTypeEnum specialType = SpecialTypeEnum.getSpecialTypeByValue(specialTypeStr);
        // 非特殊业务或其他类型，做个人标记
        if (SpecialTypeEnum.OTHER == specialType
                || SpecialTypeEnum.NOT_SPECIAL == specialType) {
            setBuyerNameByInvoice(dataInvoice);
        } else if (SpecialTypeEnum.PURCHASE_OF_AGRICULTURAL_PRODUCTS == specialType
                || SpecialTypeEnum.PURCHASE_OF_AGRICULTURAL_PRODUCTS_02 == specialType) {
            String salerTaxNo = dataInvoice.getString("salertaxno");
            String buyerTaxNo = dataInvoice.getString("buyertaxno");
            // 收购发票，开票方为销方且不为购方时，反转买卖方信息
            if (StringUtils.isNotEmpty(orgTaxNo)
                    && orgTaxNo.equals(salerTaxNo)
                    && !orgTaxNo.equals(buyerTaxNo)) {
                IssueInvoiceService.reverseBuyerSellerByPurchase(dataInvoice);
            }
        }
        return dataInvoice;
    }

    /**
     * 校验发票原始数据中的收购方是否需要添加个人后缀
     *
     * @param invoice
     */
    private static void setBuyerNameByInvoice(DynamicObject invoice) {
        // Appends the suffix only when buyerproperty is "1", the name is non-empty and it does not
        // already end with the suffix; for example "Some Buyer" becomes "Some Buyer（个人）". The name
        // is always written back, even when unchanged.
        String buyerName = invoice.getString("buyername");
        String buyerProperty = invoice.getString("buyerproperty");
        //个人，才需要添加个人后缀；
        if ("1".equals(buyerProperty) && StringUtils.isNotEmpty(buyerName)
                && !buyerName.endsWith(personStr)) {
            buyerName = buyerName + personStr;
        }
        invoice.set("buyername", buyerName);
    }

    /**
     * Exactly one bean must be non-null; the PDF bean is checked first. The mapped type is
     * converted with getBaseCodeByInvoiceTypeCode and written back, so later checks on the bean
     * see base codes. Returns true for vehicle and used-car types, which turns off detail-row
     * adjustments and the specific taxation method.
     */
    private static boolean setCarInfo(DynamicObject invoice, FullDigitalEInvoice fullDigitalEInvoice, FullDigitalEInvoiceXml fullDigitalEInvoiceXml) {
        boolean isNonXmlType = fullDigitalEInvoice != null;
        String invoiceType = isNonXmlType ? fullDigitalEInvoice.getInvoiceType() : fullDigitalEInvoiceXml.getInvoiceType();
        String invoiceTypeCode = InvoiceType.getBaseCodeByInvoiceTypeCode(invoiceType);
        executeForBothTypes(isNonXmlType, fullDigitalEInvoice, fullDigitalEInvoiceXml,
                obj -> obj.setInvoiceType(invoiceTypeCode),
                obj -> obj.setInvoiceType(invoiceTypeCode));
        String vehicleEleCode = InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getBaseCode();
        String userCarEleCode = InvoiceType.ALL_E_PAPER_USED_CAR_ELE.getBaseCode();

        // 机动车电子发票对应机动车信息
        if (vehicleEleCode.equals(invoiceTypeCode)) {
            VehicleCarInfo carInfo = DynamicObjectUtil.dynamicObject2Bean(VehicleCarInfo.class, invoice);
            executeForBothTypes(isNonXmlType, fullDigitalEInvoice, fullDigitalEInvoiceXml,
                    obj -> obj.setVehicleCar(carInfo),
                    obj -> obj.setVehicleCar(carInfo));
            return true;
        }

        // 二手车对应二手车信息
        if (userCarEleCode.equals(invoiceTypeCode)) {
            executeForBothTypes(isNonXmlType, fullDigitalEInvoice, fullDigitalEInvoiceXml,
                    obj -> obj.setUserCar(getUserCarInfo(invoice)),
                    obj -> obj.setUserCar(getUserCarInfo(invoice)));
            return true;
        }
        return false;
    }

    /**
     * Despite its name, runs exactly one of the two consumers, chosen by isNonXmlType. The bean
     * that is not chosen may be null.
     */
    private static void executeForBothTypes(boolean isNonXmlType,
                                            FullDigitalEInvoice fullDigitalEInvoice,
                                            FullDigitalEInvoiceXml fullDigitalEInvoiceXml,
                                            Consumer<FullDigitalEInvoice> nonXmlAction,
                                            Consumer<FullDigitalEInvoiceXml> xmlAction) {
        if (isNonXmlType) {
            nonXmlAction.accept(fullDigitalEInvoice);
        } else {
            xmlAction.accept(fullDigitalEInvoiceXml);
        }
    }

    /**
     * With null enterprise info only the field mapping and car data are applied. Otherwise it adds
     * the taxpayer type (left as mapped when no enum matches eptype), the sector,
     * consumption-taxpayer and export classification codes, the specific taxation method for
     * non-car invoices, and the credit grade from a freshly loaded bdm_enterprise_baseinfo record.
     */
    private static FullDigitalEInvoiceXml createFullDigitalEInvoiceXml(DynamicObject invoice, DynamicObject epInfo, String orgTaxNo) {
        FullDigitalEInvoiceXml fullDigitalEInvoiceXml = DynamicObjectUtil.dynamicObject2Bean(FullDigitalEInvoiceXml.class, invoice);
        boolean isCar = setCarInfo(invoice, null, fullDigitalEInvoiceXml);
        if (epInfo != null) {
            String epType = epInfo.getString("eptype");
            TaxpayerTypeEnum taxpayerTypeEnum = TaxpayerTypeEnum.getTaxpayerTypeEnumByCode(epType);
            if (taxpayerTypeEnum != null) {
                fullDigitalEInvoiceXml.setTaxpayerType(taxpayerTypeEnum.getValue());
            }
            fullDigitalEInvoiceXml.setBusinessSectorType(epInfo.getString("qyhyxzdm"));
            fullDigitalEInvoiceXml.setConsumptionTaxpayerType(epInfo.getString("nsrlx"));
            fullDigitalEInvoiceXml.setExportEnterpriseClassification(epInfo.getString("ckqyfldm"));
            if (!isCar) {
                fullDigitalEInvoiceXml.setSpecificTaxationMethod(getSpecificTaxationMethod(invoice));
            }
            DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
            if (epBaseInfo != null) {
                epBaseInfo = BusinessDataServiceHelper.loadSingle(epBaseInfo.getPkValue(), "bdm_enterprise_baseinfo");
                if (epBaseInfo != null) {
                    fullDigitalEInvoiceXml.setTaxpayerCreditGrade(epBaseInfo.getString("nsrxydj"));
                }
            }

            // getDataStringByKey returns "" for fields the entity lacks, so a missing field and a
            // blank one are treated alike. When the separate phone is blank, the combined address
            // string is split by AddressSplitHelper; otherwise both values are taken as stored.
            // The bank and buyer blocks below follow the same pattern.
            if (StringUtils.isBlank(getDataStringByKey(invoice, "salertelno"))) {
                String sellerAdder = getDataStringByKey(invoice, "saleraddr");
                Pair<String, String> sellerAddressAndTelPair = getAddressAndTelPair(sellerAdder);
                fullDigitalEInvoiceXml.setSalerAddr(sellerAddressAndTelPair.getKey());
                fullDigitalEInvoiceXml.setSalerTelNum(sellerAddressAndTelPair.getValue());
            } else {
                fullDigitalEInvoiceXml.setSalerAddr(getDataStringByKey(invoice, "saleraddr"));
                fullDigitalEInvoiceXml.setSalerTelNum(getDataStringByKey(invoice, "salertelno"));
            }

            if (StringUtils.isBlank(getDataStringByKey(invoice, "salerbankacc"))) {
                String sellerBank = getDataStringByKey(invoice, "salerbank");
                Pair<String, String> sellerBankPair = getBankInfoPair(sellerBank);
                fullDigitalEInvoiceXml.setSalerBankName(sellerBankPair.getKey());
                fullDigitalEInvoiceXml.setSalerBankAccNum(sellerBankPair.getValue());
            } else {
                fullDigitalEInvoiceXml.setSalerBankName(getDataStringByKey(invoice, "salerbank"));
                fullDigitalEInvoiceXml.setSalerBankAccNum(getDataStringByKey(invoice, "salerbankacc"));
            }

            if (StringUtils.isBlank(getDataStringByKey(invoice, "buyerbankacc"))) {
                String buyerBank = getDataStringByKey(invoice, "buyerbank");
                Pair<String, String> buyerBankPair = getBankInfoPair(buyerBank);
                fullDigitalEInvoiceXml.setBuyerBankName(buyerBankPair.getKey());
                fullDigitalEInvoiceXml.setBuyerBankAccNum(buyerBankPair.getValue());
            } else {
                fullDigitalEInvoiceXml.setBuyerBankName(getDataStringByKey(invoice, "buyerbank"));
                fullDigitalEInvoiceXml.setBuyerBankAccNum(getDataStringByKey(invoice, "buyerbankacc"));
            }

            if (StringUtils.isBlank(getDataStringByKey(invoice, "buyertelno"))) {
                String buyerAdder = getDataStringByKey(invoice, "buyeraddr");
                Pair<String, String> buyerAddressAndTelPair = getAddressAndTelPair(buyerAdder);
                fullDigitalEInvoiceXml.setBuyerAddr(buyerAddressAndTelPair.getKey());
                fullDigitalEInvoiceXml.setBuyerTelNum(buyerAddressAndTelPair.getValue());
            } else {
                fullDigitalEInvoiceXml.setBuyerAddr(getDataStringByKey(invoice, "buyeraddr"));
                fullDigitalEInvoiceXml.setBuyerTelNum(getDataStringByKey(invoice, "buyertelno"));
            }

            // The operator field is read only when the entity has it; a null operator leaves the
            // handling name unset.
            if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "operator")) {//有字段才去取
                DynamicObject agent = invoice.getDynamicObject("operator");
                if (agent != null) {
                    fullDigitalEInvoiceXml.setBuyerHandlingName(agent.getString("name"));
                }
            }

            // A null remark buffer means only structured lists and beans are filled. Remark-only
            // text, such as the vessel tax lines, is not produced for XML.
            setSpecialInfo(null, null, fullDigitalEInvoiceXml, invoice);
            String differenceTaxType = fullDigitalEInvoiceXml.getDifferenceTaxType();
            // Deduction and sales-including-tax are set only when a difference tax type is
            // present. The deduction is formatted by EInvoicePdfUtils.getPriceWithScale;
            // totalamount is copied as stored.
            if (StringUtils.isNotEmpty(differenceTaxType)) {
                String deduction = EInvoicePdfUtils.getPriceWithScale(invoice.getBigDecimal("deduction"));
                fullDigitalEInvoiceXml.setDeduction(deduction);
                fullDigitalEInvoiceXml.setSalesIncludingTax(invoice.getString("totalamount"));
            }
            fullDigitalEInvoiceXml.setOriginalInvoiceCode(getDataStringByKey(invoice, "originalEtaxInvoiceNo"));
            fullDigitalEInvoiceXml.setCreditNoteNumber(getDataStringByKey(invoice, "infocode"));
            // The platform number comes from the LQPT config for the org tax number. A null config
            // throws here and ends in the caller's generic catch with both statuses -1.
            LqptService service = new LqptService();
            LqEpConfig lqEpConfig = service.getLqEpConfig(orgTaxNo);
            fullDigitalEInvoiceXml.setPtbh(lqEpConfig.getSydwptbh());

            if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "extra")) {//有字段才去取
                DynamicObjectCollection extraCollection = invoice.getDynamicObjectCollection("extra");
                if (extraCollection != null && !extraCollection.isEmpty()) {
                    List<EtaxInvoiceExtraInfo> etaxInvoiceExtraInfos = new ArrayList<>(extraCollection.size());
                    for (DynamicObject extra : extraCollection) {
                        EtaxInvoiceExtraInfo etaxInvoiceExtraInfo = new EtaxInvoiceExtraInfo();
                        etaxInvoiceExtraInfo.setExtraName(extra.getString("extrainfoname"));
                        String extrainfotype = extra.getString("extrainfotype");
                        // Extra-info type codes map "1" to number and "2" to date; anything else,
                        // including null, becomes string.
                        if ("1".equals(extrainfotype)) {
                            extrainfotype = "number";
                        } else if ("2".equals(extrainfotype)) {
                            extrainfotype = "date";
                        } else {
                            extrainfotype = "string";
                        }
                        etaxInvoiceExtraInfo.setExtraType(extrainfotype);
                        etaxInvoiceExtraInfo.setExtraValue(extra.getString("extrainfovalue"));
                        etaxInvoiceExtraInfos.add(etaxInvoiceExtraInfo);
                    }
                    fullDigitalEInvoiceXml.setEtaxInvoiceExtraInfos(etaxInvoiceExtraInfos);
                }
            }
        }
        return fullDigitalEInvoiceXml;
    }

    /**
     * Collects method codes from the invoice's taxed type and from each item's zzstsgl text,
     * removes duplicates, sorts them as strings and joins them with commas. Returns null when
     * nothing applies, so the XML field stays unset. Example: two exempt items plus a deduction
     * taxed type give two distinct codes, joined in sorted order.
     */
    private static String getSpecificTaxationMethod(DynamicObject invoice) {
        List<String> list = new ArrayList<>(8);
        String taxedType = invoice.getString("taxedtype");//征税方式
        if (TaxedTypeEnum.deduction(taxedType)) {
            list.add(SpecificTaxationMethodEnum.INCREMENTAL_INVOICE.getValue());
        }
        if (TaxedTypeEnum.subtract.getValue().equals(taxedType)) {
            list.add(SpecificTaxationMethodEnum.REDUCTION.getValue());
        }
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        if (items != null) {
            for (DynamicObject item : items) {
                String zzstsgl = item.getString("zzstsgl");
                // Items with empty zzstsgl are skipped entirely, so the zero-rate fallback below
                // applies only to items whose text matched none of the checks above.
                if (StringUtils.isEmpty(zzstsgl)) {
                    continue;
                }
                String itemSpecificTaxationMethod = null;
                if (SpecificTaxationMethodEnum.NO_TAX.getMsg().equals(zzstsgl)) {
                    itemSpecificTaxationMethod = SpecificTaxationMethodEnum.NO_TAX.getValue();
                } else if (SpecificTaxationMethodEnum.EXEMPT.getMsg().equals(zzstsgl)) {
                    itemSpecificTaxationMethod = SpecificTaxationMethodEnum.EXEMPT.getValue();
                } else if (zzstsgl.contains("简易征收") && !zzstsgl.contains("减按")) {//简易征收 但没有 减按
                    itemSpecificTaxationMethod = SpecificTaxationMethodEnum.SIMPLIFIED_TAXATION.getValue();
                }
                if (itemSpecificTaxationMethod == null) {//特殊情况 零税率
                    BigDecimal taxRate = item.getBigDecimal("taxrate");
                    // compareTo ignores scale, so 0 and 0.00 both count as a zero rate.
                    if (BigDecimal.ZERO.compareTo(taxRate) == 0) {
                        itemSpecificTaxationMethod = SpecificTaxationMethodEnum.ZERO_TAX_RATE.getValue();
                    }
                }
                if (itemSpecificTaxationMethod != null && !list.contains(itemSpecificTaxationMethod)) {
                    list.add(itemSpecificTaxationMethod);//去重
                }
            }
        }
        String specificTaxationMethod = null;
        if (!list.isEmpty()) {
            // Natural string order makes the result independent of item order and of which rule
            // added a code first.
            specificTaxationMethod = list.stream().sorted().collect(Collectors.joining(","));
        }
        return specificTaxationMethod;
    }

    /**
     * Builds the printed remark in this order: red-invoice reference, special-business text,
     * optional bank and address lines, extra-info pairs, the original remark, then payee and
     * reviewer. The result replaces the bean's remark and is logged.
     */
    private static void setRemark(FullDigitalEInvoice fullDigitalEInvoice, DynamicObject invoice) {
        // 按要求参考pdf样式，拼接销方银行账户、购方银行账户、冲红信息
        StringBuffer remarkBuffer = new StringBuffer();
        if (IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
            remarkBuffer.append(getRedInvoiceRemark(invoice));
        }
        // 机动车电子发票不需要拼接成一条字符串
        String invoiceType = fullDigitalEInvoice.getInvoiceType();
        // For the used-car and vehicle InvoiceTypeEnum values, only the red reference and the
        // original remark are joined, with no separator between them.
        if (InvoiceTypeEnum.USED_CAR_INVOICE.getValue().equals(invoiceType) || InvoiceTypeEnum.CAR_VEHICLE_INVOICE.getValue().equals(invoiceType)) {
            String remark = fullDigitalEInvoice.getRemark();
            if (Handle.isNotEmpty(remark)) {
                remarkBuffer.append(remark);
            }
            fullDigitalEInvoice.setRemark(remarkBuffer.toString());
            return;
        }

        // Receives the remark buffer and the PDF bean, so special types add remark text and fill
        // item-row unit and spec fields.
        setSpecialInfo(remarkBuffer, fullDigitalEInvoice, null, invoice);
        //个性化设置
        if (AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showsalerbank"))) {
            setBankInfoToRemark(remarkBuffer, invoice.getString("salerbank"), invoice.getString("salerbankacc"), "销方");
        }
        if (AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showsaleraddresstel"))) {
            setAddressInfoToRemark(remarkBuffer, invoice.getString("saleraddr"), invoice.getString("salertelno"), "销方");
        }
        if (AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showbuyerbank"))) {
            setBankInfoToRemark(remarkBuffer, invoice.getString("buyerbank"), invoice.getString("buyerbankacc"), "购方");
        }
        if (AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showbuyeraddresstel"))) {
            setAddressInfoToRemark(remarkBuffer, invoice.getString("buyeraddr"), invoice.getString("buyertelno"), "购方");
        }
        // Example: original remark "R", one extra pair N/V, payee P, no reviewer. This gives "N:V;
        // R", then ";" and a line separator, then "收款人:P". Without a payee or reviewer no
        // separator is added.
        StringBuilder extBuilder = assembleAdditionalRemark(invoice);
        String remark = fullDigitalEInvoice.getRemark();
        if (Handle.isNotEmpty(remark)) {
            extBuilder.append(remark);
        }
        String payee = invoice.getString("payee");
        String reviewer = invoice.getString("reviewer");
        String personData = getPersonData(payee, reviewer);
        if (Handle.isNotEmpty(personData)) {
            if (Handle.isNotEmpty(remark)) {
                extBuilder.append(";");
            }
            if (extBuilder.length() > 0) {
                extBuilder.append(System.lineSeparator());
            }
        }
        remarkBuffer.append(extBuilder);
        remarkBuffer.append(personData);
        fullDigitalEInvoice.setRemark(remarkBuffer.toString());
        if (log.isInfoEnabled()) {
            log.info(String.format("发票的备注内容:{%s}", remarkBuffer.toString()));
        }
    }

    /**
     * Writes each extra row as "name:value;    " and returns an empty builder when there are none.
     * It reads "extra" without checking that the field exists, so the invoice entity must have it.
     */
    private static StringBuilder assembleAdditionalRemark(DynamicObject invoice) {
        DynamicObjectCollection extraCollection = invoice.getDynamicObjectCollection("extra");
        StringBuilder extBuilder = new StringBuilder();
        if (extraCollection != null && !extraCollection.isEmpty()) {
            for (DynamicObject extra : extraCollection) {
                extBuilder.append(String.format("%s:%s", extra.getString("extrainfoname"), extra.getString("extrainfovalue")));
                extBuilder.append(";    ");
            }
        }
        return extBuilder;
    }

    /**
     * Examples: payee P and reviewer Q give "收款人:P;    复核人:Q;". Only Q gives "复核人:Q;". Only P
     * gives "收款人:P", with no trailing semicolon.
     */
    private static String getPersonData(String payee, String reviewer) {
        StringBuilder personData = new StringBuilder();
        if (Handle.isNotEmpty(payee)) {
            personData.append("收款人:").append(payee);
        }

        if (Handle.isNotEmpty(reviewer)) {
            String appendStr = Handle.isEmpty(payee) ? "" : ";    ";
            personData.append(appendStr).append("复核人:").append(reviewer).append(";");
        }
        return personData.toString();
    }

    /**
     * Each present part ends with a space. The block always ends with ";" and a line separator,
     * even when all three fields are empty.
     */
    private static StringBuilder getRedInvoiceRemark(DynamicObject invoice) {
        String originalInvoiceNo = invoice.getString("originalinvoiceno");
        String originalInvoiceCode = invoice.getString("originalinvoicecode");
        String infoCode = invoice.getString("infocode");
        StringBuilder redRemarkBuffer = new StringBuilder();
        if (Handle.isNotEmpty(originalInvoiceNo)) {
            redRemarkBuffer.append("被红冲蓝字发票号码:").append(originalInvoiceNo).append(' ');
        }
        if (Handle.isNotEmpty(originalInvoiceCode)) {
            redRemarkBuffer.append("被红冲蓝字发票代码:").append(originalInvoiceCode).append(' ');
        }
        if (Handle.isNotEmpty(infoCode)) {
            redRemarkBuffer.append("红字发票信息确认单编号:").append(infoCode);
        }
        redRemarkBuffer.append(';').append(System.lineSeparator());
        return redRemarkBuffer;
    }

    /**
     * Uses the name and account as given when the account is non-blank; otherwise it splits the
     * combined bank string. Empty parts print as "-". Output: head, "开户银行:" name ";    ", then
     * "银行账号:" number ";" and a line separator.
     */
    public static void setBankInfoToRemark(StringBuffer remarkBuffer, String bankInfo, String bankAccount, String headStr) {
        String bankName = bankInfo;
        String bankNo = bankAccount;

        if (StringUtils.isBlank(bankAccount)) {
            Pair<String, String> bankInfoPair = getBankInfoPair(bankInfo);
            bankName = bankInfoPair.getKey();
            bankNo = bankInfoPair.getValue();
        }
        if (Handle.isEmpty(bankName)) {
            bankName = "-";
        }
        if (Handle.isEmpty(bankNo)) {
            bankNo = "-";
        }

        remarkBuffer.append(headStr)
                .append("开户银行:").append(bankName).append(';').append("    ");
        remarkBuffer.append("银行账号:").append(bankNo).append(';').append(System.lineSeparator());

    }

    /**
     * Splits the combined address only when the phone is blank and the address is not. Empty parts
     * print as "-", in the same two-field layout as the bank line.
     */
    public static void setAddressInfoToRemark(StringBuffer remarkBuffer, String addressInfo, String telInfo, String headStr) {
        String address = addressInfo;
        String tel = telInfo;

        if (StringUtils.isBlank(telInfo) && StringUtils.isNotBlank(addressInfo)) {
            Pair<String, String> stringStringPair = AddressSplitHelper.splitAddressAndTel(addressInfo);
            address = stringStringPair.getKey();
            tel = stringStringPair.getValue();
        }

        if (StringUtils.isEmpty(address)) {
            address = "-";
        }
        if (StringUtils.isEmpty(tel)) {
            tel = "-";
        }
        remarkBuffer.append(headStr).append("地址:").append(address).append(';').append("    ");
        remarkBuffer.append("电话:").append(tel).append(';').append(System.lineSeparator());

    }

    /**
     * 拆分银行名称与银行账号
     *
     * @param bankInfo
     * @return
     */
    private static Pair<String, String> getBankInfoPair(String bankInfo) {
        // Input that Handle.isNotEmpty rejects gives ("", ""), so callers read the key and value
        // without a null pair from that case.
        Pair<String, String> bankPair;
        if (Handle.isNotEmpty(bankInfo)) {
            bankPair = AddressSplitHelper.splitBankAndName(bankInfo);
        } else {
            bankPair = Pair.of("", "");
        }
        return bankPair;
    }

    /**
     * 拆分地址与电话
     *
     * @param addressAndTel
     * @return
     */
    private static Pair<String, String> getAddressAndTelPair(String addressAndTel) {
        // Same empty-input rule as getBankInfoPair, applied to the combined address and phone
        // string.
        Pair<String, String> addressAndTelPair;
        if (Handle.isNotEmpty(addressAndTel)) {
            addressAndTelPair = AddressSplitHelper.splitAddressAndTel(addressAndTel);
        } else {
            addressAndTelPair = Pair.of("", "");
        }
        return addressAndTelPair;
    }

    /**
     * The special type is read from the PDF bean when it is non-null, otherwise from the XML bean.
     * Empty and NOT_SPECIAL types do nothing. The branches either append remark text (PDF path) or
     * fill structured lists (XML path). Cargo and passenger lists go to whichever bean is present.
     */
    private static void setSpecialInfo(StringBuffer remarkBuffer, FullDigitalEInvoice fullDigitalEInvoice, FullDigitalEInvoiceXml fullDigitalEInvoiceXml, DynamicObject invoice) {
        String specialType = fullDigitalEInvoice != null ? fullDigitalEInvoice.getSpecialType() : fullDigitalEInvoiceXml.getSpecialType();
        if (Handle.isNotEmpty(specialType) && !SpecialTypeEnum.NOT_SPECIAL.getValue().equals(specialType)) {
            if (SpecialTypeEnum.CONSTRUCTION_SERVICE.getValue().equals(specialType)) {   // 建筑服务
                assembleBuildInfoItem(remarkBuffer, fullDigitalEInvoice, fullDigitalEInvoiceXml, invoice);
            } else if (SpecialTypeEnum.CARGO_TRANSPORT_SERVICE.getValue().equals(specialType)) { // 货物运输服务
                List<CargoTransportItem> transportItems = assembleCargoTransportItem(invoice);
                if (fullDigitalEInvoice != null) {
                    fullDigitalEInvoice.setCargoTransportList(transportItems);
                }
                if (fullDigitalEInvoiceXml != null) {
                    fullDigitalEInvoiceXml.setCargoTransportList(transportItems);
                }
            } else if (SpecialTypeEnum.SALE_OF_REAL_ESTATE.getValue().equals(specialType)) { // 销售不动产
                assembleStateSaleInfoItem(remarkBuffer, fullDigitalEInvoice, fullDigitalEInvoiceXml, invoice);
            } else if (SpecialTypeEnum.REAL_ESTATE_OPERATING_LEASE.getValue().equals(specialType)) { // 不动产经营租赁
                assembleEstateLeaseInfoItem(remarkBuffer, fullDigitalEInvoice, fullDigitalEInvoiceXml, invoice);
            } else if (SpecialTypeEnum.PASSENGER_TRANSPORT.getValue().equals(specialType)) { // 旅客运输
                List<PassengerTransportItem> passengerTransportItems = assemblePassengerTransportInfoItem(invoice);
                if (fullDigitalEInvoice != null) {
                    fullDigitalEInvoice.setTravelerList(passengerTransportItems);
                }
                if (fullDigitalEInvoiceXml != null) {
                    fullDigitalEInvoiceXml.setTravelerList(passengerTransportItems);
                }
            } else if (SpecialTypeEnum.TRACTORS_AND_COMBINE_HARVESTERS.getValue().equals(specialType)) { // 农用拖拉机、收割机
                assembleTractorInfo(fullDigitalEInvoice, invoice);
            } else if (SpecialTypeEnum.VESSUESHIP.getValue().equals(specialType)) { // 代收车船税
                // Vessel tax details go only into the remark, so the XML path adds nothing for
                // this type.
                if (remarkBuffer != null) {
                    assembleVessueShipInfo(remarkBuffer, invoice);
                }
            } else {
                // Unlisted special types are only logged.
                log.info("不支持生成底账数据的特殊行业类型:{}", specialType);
            }
        }
    }

    /**
     * Each row lists its fields, each followed by ";". Amounts are rounded to two places HALF_UP,
     * so 12.345 prints 12.35. A row ends with "\n" rather than the system line separator. The
     * amount fields must be non-null because setScale is called on them directly.
     */
    private static void assembleVessueShipInfo(StringBuffer remarkBuffer, DynamicObject invoice) {
        DynamicObjectCollection vessueShipCollection = invoice.getDynamicObjectCollection("vehichevesselships");
        for (DynamicObject vessueShipObject : vessueShipCollection) {
            remarkBuffer.append("保险单号:").append(vessueShipObject.getString("policyno")).append(";");
            remarkBuffer.append("车牌号/船舶登记号:").append(vessueShipObject.getString("shipsno")).append(";");
            remarkBuffer.append("税款所属期:").append(vessueShipObject.getString("perioddate")).append(";");
            remarkBuffer.append("车架号:").append(vessueShipObject.getString("vehiclecode")).append(";");
            BigDecimal vehiclevesselamount = vessueShipObject.getBigDecimal("vehiclevesselamount").setScale(2, RoundingMode.HALF_UP);
            remarkBuffer.append("代收车船税金额:").append(vehiclevesselamount).append(";");
            BigDecimal vehiclelateamount = vessueShipObject.getBigDecimal("vehiclelateamount").setScale(2, RoundingMode.HALF_UP);
            remarkBuffer.append("滞纳金金额:").append(vehiclelateamount).append(";");
            BigDecimal vehicletotalamount = vessueShipObject.getBigDecimal("vehicletotalamount").setScale(2, RoundingMode.HALF_UP);
            remarkBuffer.append("金额合计:").append(vehicletotalamount).append("\n");
        }
        log.info("拼接的备注内容:{}", remarkBuffer.toString());
    }

    /**
     * 建筑服务信息
     *
     * @param remarkBuffer
     * @param fullDigitalEInvoice
     * @param fullDigitalEInvoiceXml
     * @param invoice
     */
    private static void assembleBuildInfoItem(StringBuffer remarkBuffer,
                                              FullDigitalEInvoice fullDigitalEInvoice,
                                              FullDigitalEInvoiceXml fullDigitalEInvoiceXml,
                                              DynamicObject invoice) {
        // With the PDF bean it appends the land-tax number and cross-city flag to the remark, so
        // remarkBuffer must be non-null then. With the XML bean it fills a
        // ConstructionServicesItem. In both cases the first item row gets the building name as
        // unit and the address as spec model.
        String buildingName = invoice.getString("buildingname");
        String landTaxNo = invoice.getString("landtaxno");
        // The flag prints "是" when AllEleIssueInvoiceImpl.checkShowBank accepts crosscitysign and
        // "否" otherwise.
        String crossCitySign = AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("crosscitysign")) ? "是" : "否";
        String realAddress = getRealAddress(invoice);

        List<FullDigitalEInvoiceItem> itemList = null;
        if (fullDigitalEInvoice != null) {
            itemList = fullDigitalEInvoice.getItemList();

            StringBuilder remarkSb = new StringBuilder();
            remarkSb.append("土地增值税项目编号:");
            remarkSb.append(landTaxNo).append("; ").append("    ");
            remarkSb.append("跨地（市）标志:");
            remarkSb.append(crossCitySign).append(';').append(System.lineSeparator());
            remarkBuffer.append(remarkSb);
        }
        if (fullDigitalEInvoiceXml != null) {
            itemList = fullDigitalEInvoiceXml.getItemList();

            ConstructionServicesItem constructionServicesItem = new ConstructionServicesItem();
            constructionServicesItem.setOccurredSite(realAddress);
            constructionServicesItem.setItemName(buildingName);
            constructionServicesItem.setLandValueAddedTaxProjectNumber(invoice.getString("landtaxno"));
            constructionServicesItem.setCrossRegionIdentifier(crossCitySign);
            fullDigitalEInvoiceXml.setConstructionServicesItem(constructionServicesItem);
        }

        if (itemList != null && !itemList.isEmpty()) {
            FullDigitalEInvoiceItem buildInfoItem = itemList.get(0);
            buildInfoItem.setUnit(buildingName);
            buildInfoItem.setSpecModel(realAddress);
        }
    }

    /**
     * 货物运输服务信息
     *
     * @param invoice
     */
    private static List<CargoTransportItem> assembleCargoTransportItem(DynamicObject invoice) {
        // Copies each freights row field by field into a CargoTransportItem. An empty collection
        // gives an empty list.
        DynamicObjectCollection freightList = invoice.getDynamicObjectCollection("freights");
        List<CargoTransportItem> cargoTransportItems = new ArrayList<>();
        freightList.forEach(itemDto -> {
            CargoTransportItem eInvoiceItem = new CargoTransportItem();
            eInvoiceItem.setStartPlace(itemDto.getString("startplace"));
            eInvoiceItem.setEndPlace(itemDto.getString("endplace"));
            eInvoiceItem.setTransportGoods(itemDto.getString("transportgoods"));
            eInvoiceItem.setTransportType(itemDto.getString("transporttype"));
            eInvoiceItem.setLicensePlate(itemDto.getString("licenseplate"));
            cargoTransportItems.add(eInvoiceItem);
        });
        return cargoTransportItems;
    }

    private static void assembleEstateLeaseInfoItem(StringBuffer remarkBuffer,
                                                    FullDigitalEInvoice fullDigitalEInvoice,
                                                    FullDigitalEInvoiceXml fullDigitalEInvoiceXml,
                                                    DynamicObject invoice) {
        // For each lease row it writes a remark block when a buffer is given, adds a
        // RealEstateLeaseItem for XML, and stamps unit and certificate number onto item rows
        // through a separate pointer that skips additional rows.
        DynamicObjectCollection estateLeasesEntry = invoice.getDynamicObjectCollection("estatesales");
        List<RealEstateLeaseItem> realEstateLeasesItems = Lists.newArrayListWithCapacity(0);
        List<FullDigitalEInvoiceItem> itemList = null;
        if(estateLeasesEntry.size() > 0) {
            int itemLine = 0;
            for (int i = 0; i < estateLeasesEntry.size(); i++) {
                RealEstateLeaseItem realEstateLeasesItem = new RealEstateLeaseItem();
                String crossCitySign = AllEleIssueInvoiceImpl.checkShowBank(estateLeasesEntry.get(i).getString("salecrosscitysign")) ? "是" : "否";
                String realAddress = estateLeasesEntry.get(i).getString("saleprincename") + estateLeasesEntry.get(i).getString("salecityname") + estateLeasesEntry.get(i).getString("saledetailaddress");
                String estateId = estateLeasesEntry.get(i).getString("saleestateid");  //不动产权证书号码
                String areaUnit = estateLeasesEntry.get(i).getString("saleunit");
                // The goods code is read from the item at the same index i, so items must be at
                // least as long as the lease rows, even though the pointer below can move ahead
                // faster.
                String goodsCode = invoice.getDynamicObjectCollection("items").get(i).getString("goodscode");
                String startLeaseDate = DateUtils.format(estateLeasesEntry.get(i).getDate("leasestartdate"),"yyyy-MM-dd");
                String endLeaseDate = DateUtils.format(estateLeasesEntry.get(i).getDate("leaseenddate"),"yyyy-MM-dd");
                // For this one goods code the lease period prints as yyyy-MM-dd HH:mm; otherwise
                // it is date only. Start and end are joined with a single space.
                if ("3040502020200000000".equals(goodsCode)) {
                    startLeaseDate = DateUtils.format(estateLeasesEntry.get(i).getDate("leasestartdate"),"yyyy-MM-dd HH:mm");
                    endLeaseDate = DateUtils.format(estateLeasesEntry.get(i).getDate("leaseenddate"),"yyyy-MM-dd HH:mm");
                }
                String startAndEndDate = startLeaseDate + ' ' + endLeaseDate;
                String carBrandNo = estateLeasesEntry.get(i).getString("carbrandno");

                if (remarkBuffer != null) {
                    StringBuilder remarkSb = new StringBuilder();
                    // A header appears only when there is more than one row. The first is "不动产信息："
                    // without a number; later ones are numbered i+1, starting at 2.
                    if (estateLeasesEntry.size() > 1) {
                        if (i == 0) {
                            remarkSb.append("不动产信息").append('：').append(System.lineSeparator());
                        } else {
                            remarkSb.append("不动产信息").append(i + 1).append('：').append(System.lineSeparator());
                        }
                    }
                    remarkSb.append("不动产地址:");
                    remarkSb.append(realAddress).append(';').append("    ");
                    remarkSb.append("租赁期起止:");
                    remarkSb.append(startAndEndDate).append(';').append("    ");
                    remarkSb.append("跨地（市）标志:");
                    remarkSb.append(crossCitySign).append(';');
                    // The plate number is added only when present; the line ends with a separator
                    // either way.
                    if (Handle.isNotEmpty(carBrandNo)) {
                        remarkSb.append("车牌号:");
                        remarkSb.append(carBrandNo).append(';').append(System.lineSeparator());
                    } else {
                        remarkSb.append(System.lineSeparator());
                    }
                    remarkBuffer.append(remarkSb);
                }

                if (fullDigitalEInvoice != null) {
                    itemList = fullDigitalEInvoice.getItemList();
                }
                if (fullDigitalEInvoiceXml != null) {
                    itemList = fullDigitalEInvoiceXml.getItemList();

                    realEstateLeasesItem.setHouseTitleCertificateNumber(estateId);
                    realEstateLeasesItem.setRealEstateAddress(realAddress);
                    realEstateLeasesItem.setTheLeaseTermBeginsAndEnds(startAndEndDate);
                    realEstateLeasesItem.setCrossRegionIdentifier(crossCitySign);
                    realEstateLeasesItem.setCarBrandNo(carBrandNo);
                    realEstateLeasesItems.add(realEstateLeasesItem);
                }
                // Example: items [normal, additional, normal] with two lease rows. Row 0 stamps
                // item 0 and the pointer moves to 1. Row 1 finds item 1 is additional, moves to 2
                // and stamps item 2, leaving the pointer at 3.
                if (itemList != null && !itemList.isEmpty()) {
                    try {
                        if (itemList.size() > itemLine) {
                            FullDigitalEInvoiceItem buildInfoItem = itemList.get(itemLine);
                            if (StringUtils.isNotEmpty(buildInfoItem.getRowType()) && "1".equals(buildInfoItem.getRowType())) {// 附加行
                                itemLine++;
                                buildInfoItem = itemList.get(itemLine);//下一行(下标是从0开始)
                            }
                            buildInfoItem.setUnit(areaUnit);
                            buildInfoItem.setSpecModel(estateId);
                            itemLine++;
                        }
                    } catch (Exception e) {
                        //忽略这个错误
                    }
                }
            }
            // The XML lease list is set only when there was at least one lease row.
            if (fullDigitalEInvoiceXml != null) {
                fullDigitalEInvoiceXml.setRealEstateLeasesItems(realEstateLeasesItems);
            }
        }
    }

    /**
     * 销售不动产信息
     *
     * @param remarkBuffer           二维码备注字符串
     * @param fullDigitalEInvoice    推送的数据dto
     * @param invoice                底账invoice
     * @param fullDigitalEInvoiceXml xml信息
     */
    private static void assembleStateSaleInfoItem(StringBuffer remarkBuffer,
                                                  FullDigitalEInvoice fullDigitalEInvoice,
                                                  FullDigitalEInvoiceXml fullDigitalEInvoiceXml,
                                                  DynamicObject invoice) {
        // For each sale row it writes a remark block numbered from 1 and a RealEstateSalesItem. In
        // the XML path, item row i also gets the area unit and certificate number.
        DynamicObjectCollection estateSalesEntry = invoice.getDynamicObjectCollection("estatesales");
        DynamicObjectCollection cobuyerEntry = invoice.getDynamicObjectCollection("cobuyers");
        List<RealEstateSalesItem> realEstateSalesItems = Lists.newArrayListWithCapacity(0);
        List<BillCoBuyerItemVo> coBuyerItems = Lists.newArrayListWithCapacity(0);
        List<FullDigitalEInvoiceItem> itemList = null;
        if (estateSalesEntry.size() > 0) {
            for (int i = 0; i < estateSalesEntry.size(); i++) {
                RealEstateSalesItem realEstateSalesItem = new RealEstateSalesItem();
                String estateCode = estateSalesEntry.get(i).getString("saleestatecode");//不动产单元代码
                String onlineContracteNo = estateSalesEntry.get(i).getString("onlinecontracteno");//网签合同备案编号
                String crossCitySign = AllEleIssueInvoiceImpl.checkShowBank(estateSalesEntry.get(i).getString("salecrosscitysign")) ? "是" : "否";
                BigDecimal approvedPrice = estateSalesEntry.get(i).getBigDecimal("assessmenttaxamount");//核定计税价格
                BigDecimal actualTurnover = estateSalesEntry.get(i).getBigDecimal("actualtotalamount");//实际成交含税金额
                // A null or zero amount prints "-" in both the remark and the XML. Otherwise it is
                // rounded to two places, for example 1500000 becomes "1500000.00".
                String approvedPriceStr = MathUtils.isNullOrZero(approvedPrice) ? "-" : approvedPrice.setScale(2, RoundingMode.HALF_UP).toPlainString();
                String actualTurnoverStr = MathUtils.isNullOrZero(actualTurnover) ? "-" : actualTurnover.setScale(2, RoundingMode.HALF_UP).toPlainString();
                String landTaxNo = estateSalesEntry.get(i).getString("salelandtaxno");
                String realAddress = estateSalesEntry.get(i).getString("saleprincename") + estateSalesEntry.get(i).getString("salecityname") + estateSalesEntry.get(i).getString("saledetailaddress");
                String estateId = estateSalesEntry.get(i).getString("saleestateid");  //不动产权证书号码
                String areaUnit = estateSalesEntry.get(i).getString("saleunit");

                if (remarkBuffer != null) {
                    // The "-" placeholders apply only inside this remark branch. The XML branch is
                    // reached with a null buffer and gets the raw code values.
                    if (StringUtils.isEmpty(estateCode)) {
                        estateCode = "-";
                    }
                    if (StringUtils.isEmpty(landTaxNo)) {
                        landTaxNo = "-";
                    }
                    if (StringUtils.isEmpty(onlineContracteNo)) {
                        onlineContracteNo = "-";
                    }
                    StringBuilder remarkSb = new StringBuilder();
                    remarkSb.append("不动产信息").append(i + 1).append("：").append(System.lineSeparator());
                    remarkSb.append("不动产单元代码:");
                    remarkSb.append(estateCode).append(';').append("    ");
                    remarkSb.append("网签合同备案编号:");
                    remarkSb.append(onlineContracteNo).append(';').append(System.lineSeparator());
                    remarkSb.append("不动产地址:");
                    remarkSb.append(realAddress).append(';').append("    ");
                    remarkSb.append("跨地（市）标志:");
                    remarkSb.append(crossCitySign).append(';').append(System.lineSeparator());
                    remarkSb.append("土地增值税项目编号:");
                    remarkSb.append(landTaxNo).append(';').append("    ");
                    remarkSb.append("核定计税价格:");
                    remarkSb.append(approvedPriceStr).append(';').append("    ");
                    remarkSb.append("实际成交含税金额:");
                    remarkSb.append(actualTurnoverStr).append(';').append(System.lineSeparator());
                    remarkBuffer.append(remarkSb);
                }
                if (fullDigitalEInvoiceXml != null) {
                    itemList = fullDigitalEInvoiceXml.getItemList();

                    realEstateSalesItem.setHouseTitleCertificateNumber(estateId);
                    realEstateSalesItem.setRealEstateAddress(realAddress);
                    realEstateSalesItem.setRealEstateUnitNumber(estateCode);
                    realEstateSalesItem.setActualTransactionAmountIncludingTax(actualTurnoverStr);
                    realEstateSalesItem.setLandValueAddedTaxProjectNumber(landTaxNo);
                    realEstateSalesItem.setCrossRegionIdentifier(crossCitySign);
                    realEstateSalesItem.setApprovedTaxPrice(approvedPriceStr);
                    realEstateSalesItems.add(realEstateSalesItem);
                    // Assumes item i matches sale row i, so the item list must be at least as long
                    // as estatesales.
                    itemList.get(i).setUnit(areaUnit);
                    itemList.get(i).setSpecModel(estateId);
                }

            }
            // Co-buyers are handled only when there is at least one sale row. Each becomes a
            // remark line and an XML item, with the card type code turned into a name by
            // CoBuyerTypeEnum.formatNameByCode.
            for (int i = 0; i < cobuyerEntry.size(); i++) {
                if (remarkBuffer != null) {
                    StringBuilder remarkSb = new StringBuilder();
                    remarkSb.append("共同购买方:");
                    remarkSb.append(cobuyerEntry.get(i).getString("cobuyer")).append(';').append("    ");
                    remarkSb.append("证件类型:");
                    remarkSb.append(BillCoBuyerItemVo.CoBuyerTypeEnum.formatNameByCode(cobuyerEntry.get(i).getString("cobuyercardtype"))).append(';').append("    ");
                    remarkSb.append("证件号码:");
                    remarkSb.append(cobuyerEntry.get(i).getString("cobuyercardno")).append(';').append(System.lineSeparator());
                    remarkBuffer.append(remarkSb);
                }
                if (fullDigitalEInvoiceXml != null) {
                    BillCoBuyerItemVo coBuyerItem = new BillCoBuyerItemVo();
                    coBuyerItem.setCardNo(cobuyerEntry.get(i).getString("cobuyercardno"));
                    coBuyerItem.setCoBuyer(cobuyerEntry.get(i).getString("cobuyer"));
                    coBuyerItem.setCardType(BillCoBuyerItemVo.CoBuyerTypeEnum.formatNameByCode(cobuyerEntry.get(i).getString("cobuyercardtype")));
                    coBuyerItems.add(coBuyerItem);
                }
            }
            if (fullDigitalEInvoiceXml != null) {
                fullDigitalEInvoiceXml.setRealEstateSalesItems(realEstateSalesItems);
                fullDigitalEInvoiceXml.setCoBuyerItems(coBuyerItems);
                // Sets back the same list read from this bean, whose rows were updated in place
                // above.
                fullDigitalEInvoiceXml.setItemList(itemList);
            }
        }
    }


    /**
     * Joins the name of the simpleaddress reference and the trimmed detail address. With no
     * reference only the detail is used; with neither the result is "".
     */
    private static String getRealAddress(DynamicObject invoice) {
        DynamicObject simpleNameDO = invoice.getDynamicObject("simpleaddress");
        String simpleName = "";
        if (simpleNameDO != null) {
            simpleName = simpleNameDO.getString("name");
        }
        return simpleName + StringUtils.trimToEmpty(invoice.getString("detailaddress"));
    }

    private static List<PassengerTransportItem> assemblePassengerTransportInfoItem(DynamicObject invoice) {

        DynamicObjectCollection travelerList = invoice.getDynamicObjectCollection("travelers");
        List<PassengerTransportItem> travelerItems = new ArrayList<>();
        // Card type and transport type are both resolved through TransportTypeEnum.getDescByCode.
        // The travel date uses DateUtils.format's default pattern, and the card number is masked
        // before it is stored.
        travelerList.forEach(itemDto -> {
            PassengerTransportItem passengerTransportItem = new PassengerTransportItem();
            passengerTransportItem.setCardType(TransportTypeEnum.getDescByCode(itemDto.getString("travelercardtype")));
            passengerTransportItem.setTransportType(TransportTypeEnum.getDescByCode(itemDto.getString("travelertransporttype")));
            Date travel_date = itemDto.getDate("traveldate");
            passengerTransportItem.setTravelDate(DateUtils.format(travel_date));
            passengerTransportItem.setTraveler(itemDto.getString("traveler"));
            passengerTransportItem.setSeatClass(itemDto.getString("travelerseatclass"));
            passengerTransportItem.setCardNo(desensitizeIdNumber(itemDto.getString("travelercardno")));
            passengerTransportItem.setStartPlace(itemDto.getString("travelerstartplace"));
            passengerTransportItem.setEndPlace(itemDto.getString("travelerendplace"));
            travelerItems.add(passengerTransportItem);
        });
        return travelerItems;
    }

    /**
     * Null or strings shorter than 3 return null. 18 characters: first 6 kept, 8 masked, last 4
     * kept. 15 characters: first 4 kept, 8 masked, last 3 kept. Any other length n masks from n/3
     * to 2*(n/3). For n=10: start 3, end 6, three stars, then the last 4 characters.
     */
    public static String desensitizeIdNumber(String idNumber) {
        if (idNumber == null || idNumber.length() < 3) {
            return null;
        }
        Map<Integer, int[]> desensitizeRules = new HashMap<>();
        desensitizeRules.put(18, new int[]{6, 14, 8});
        desensitizeRules.put(15, new int[]{4, 12, 8});
        int length = idNumber.length();
        int[] rules = desensitizeRules.getOrDefault(length, new int[]{length / 3, 2 * (length / 3), 8});
        return applyDesensitization(idNumber, rules);
    }

    /**
     * Keeps [0, start), writes maskLength stars, then appends everything from end. Because the
     * mask is capped at 8, a range wider than 8 makes the output shorter: a 30-character input
     * keeps 10, masks with 8 and keeps 10, giving 28 characters.
     */
    private static String applyDesensitization(String idNumber, int[] rules) {
        int start = rules[0];
        int end = rules[1];
        int maskLength = Math.min(rules[2], end - start);
        StringBuilder sb = new StringBuilder();
        sb.append(idNumber, 0, start);
        for (int i = 0; i < maskLength; i++) {
            sb.append('*');
        }
        sb.append(idNumber.substring(end));
        return sb.toString();
    }

    private static void assembleTractorInfo(FullDigitalEInvoice fullDigitalEInvoice, DynamicObject invoice) {
        //后续添加处理

    }

    /**
     * Reads in 1024-byte chunks until read returns -1. The stream is not closed here; the caller
     * keeps ownership of it.
     */
    @SdkDeprecated
    public static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns "" when the entity has no such field, so the XML builder can read optional fields
     * from invoice objects whose entity lacks them.
     */
    private static String getDataStringByKey(DynamicObject invoice, String key) {
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, key)) {//有字段才去取
            return invoice.getString(key);
        }
        return "";
    }
}
