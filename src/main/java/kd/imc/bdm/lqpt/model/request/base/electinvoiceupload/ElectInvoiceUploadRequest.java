/*
 * Holds one invoice for upload: header codes, seller and buyer details, totals, issuer and device
 * data, display-tag flags, and three lists for line items, deduction items and extra elements.
 * ElectInvoiceUploadService puts the object under the key fpxx, and LqptService turns it into JSON
 * with fastjson. Fastjson reads the getters, so each getter name becomes a JSON key, and the keys
 * of any subclass fields are added. Many fields carry BeanFieldAnnotation with a dynamicFiled name
 * such as orderno; fields without it have no such name.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElectInvoiceUploadAddition;

/**
 * 乐企发票上传请求（按特定要素分子类）
 */
public class ElectInvoiceUploadRequest {

    /**
     * The dynamicFiled names (orderno, invoicetype, specialtype, issuetime and so on) differ from
     * the field names. Renaming a field therefore leaves its dynamicFiled name unchanged, and
     * changing a dynamicFiled value is a separate edit.
     */
    @BeanFieldAnnotation(dynamicFiled = "orderno")
    private String orderNo; // 发票流水号
    /**
     * Has no BeanFieldAnnotation, unlike the seller tax number xsfnsrsbh below, so it has no
     * dynamicFiled name.
     */
    private String nsrsbh; // 纳税人识别号
    /**
     * Its JSON key, fphm, is the same key that InvoiceNoService.getInvoiceNo reads from the
     * platform reply when it applies for a number.
     */
    private String fphm; // 发票号码
    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String fppz; // 发票票种
    /**
     * Sent as a plain string. The subclass the caller builds, such as the purchase, traveller or
     * vehicle-vessel request, adds the matching extra fields, so tdys and the subclass have to be
     * chosen together.
     */
    @BeanFieldAnnotation(dynamicFiled = "specialtype")
    private String tdys; // 特定要素
    private String fpkjfsDm; // 发票开具方式代码
    private String ckywsyzcDm; // 出口业务适用政策代码
    private String zzsjzjtDm; // 增值税即征即退代码
    private String cezslxDm; // 差额征税类型代码
    private String qyDm; // 区域代码
    private String sgfplxDm; // 收购发票类型代码
    /**
     * Kept as a Date and handed to the JSON serializer unchanged. InvoiceNoService, by contrast,
     * formats its issue time as yyyy-MM-dd HH:mm:ss text before sending it.
     */
    @BeanFieldAnnotation(dynamicFiled = "issuetime")
    private Date kprq; // 开票日期
    /**
     * The six seller fields and the six buyer fields below follow one pattern: tax number, name,
     * address, phone, bank and account. Their dynamicFiled names start with saler or buyer.
     */
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String xsfnsrsbh;
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String xsfmc;
    @BeanFieldAnnotation(dynamicFiled = "saleraddr")
    private String xsfdz;
    @BeanFieldAnnotation(dynamicFiled = "salertelno")
    private String xsfdh;
    @BeanFieldAnnotation(dynamicFiled = "salerbank")
    private String xsfkhh;
    @BeanFieldAnnotation(dynamicFiled = "salerbankacc")
    private String xsfzh;
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String gmfnsrsbh;
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String gmfmc;
    @BeanFieldAnnotation(dynamicFiled = "buyeraddr")
    private String gmfdz;
    @BeanFieldAnnotation(dynamicFiled = "buyertelno")
    private String gmfdh;
    @BeanFieldAnnotation(dynamicFiled = "buyerbank")
    private String gmfkhh;
    @BeanFieldAnnotation(dynamicFiled = "buyerbankacc")
    private String gmfzh;
    /**
     * This field and the three handler fields after it have no annotation, so they have no
     * dynamicFiled name and must be set through their setters.
     */
    private String gmfzrrbz; // 购买方自然人标志
    private String gmfjbr; // 购买方经办人
    private String jbrsfzhm; // 经办人身份证号码
    private String gmfjbrlxdh; // 购买方经办人联系电话
    /**
     * The three totals are independent BigDecimal fields, and nothing in this class derives jshj
     * from hjje and hjse. With hjje 100.00 and hjse 13.00, the caller must set jshj to 113.00
     * itself if that sum is wanted.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal hjje; // 合计金额
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal hjse; // 合计税额
    @BeanFieldAnnotation(dynamicFiled = "totalamount")
    private BigDecimal jshj; // 价税合计
    private String skyhmc; // 收款银行名称
    private String skyhzh; // 收款银行账号
    private String jsfs; // 结算方式
    private String ysxwfsd; // 应税行为发生地
    @BeanFieldAnnotation(dynamicFiled = "drawer")
    private String kpr; // 开票人
    private String kprzjhm; // 开票人证件号码
    private String kprzjlx; // 开票人证件类型
    /**
     * dylzfphm has no annotation, while the two fields after it map to infocode and govuuid.
     */
    private String dylzfphm; // 对应蓝字发票号码
    @BeanFieldAnnotation(dynamicFiled = "infocode")
    private String hzqrxxdbh; // 红字确认信息单编号
    @BeanFieldAnnotation(dynamicFiled = "govuuid")
    private String hzqrduuid; // 红字确认单uuid
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String bz; // 备注
    /**
     * These four device fields have no annotation and no default value. Left unset they stay null,
     * and fastjson's default output leaves null fields out of the JSON.
     */
    private String ip;
    private String macdz; // MAC地址
    private String cpuid;
    private String zbxlh; // 主板序列号
    /**
     * The four display-tag flags are Strings, not booleans, so the caller must set the exact text
     * to send. A null flag is left out of the JSON.
     */
    private String sfzsgmfyhzhbq; // 是否展示购买方银行账号标签
    private String sfzsxsfyhzhbq; // 是否展示销售方银行账号标签
    private String sfzsgmfdzdhbq; // 是否展示购买方地址电话标签
    private String sfzsxsfdzdhbq; // 是否展示销售方地址电话标签
    /**
     * classType names ElectInvoiceUploadItem as the list's element type, next to the dynamicFiled
     * name items.
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = ElectInvoiceUploadItem.class)
    private List<ElectInvoiceUploadItem> fpmxList; // 发票明细
    /**
     * Has no annotation, unlike the two lists around it. Its element type is
     * ElectInvoiceUpladDeducItem.
     */
    private List<ElectInvoiceUpladDeducItem> cekcList; // 差额扣除明细
    /**
     * Maps to dynamicFiled extra with elements of type ElectInvoiceUploadAddition. Those elements
     * carry their own names: extrainfoname, extrainfotype and extrainfovalue.
     */
    @BeanFieldAnnotation(dynamicFiled = "extra", classType = ElectInvoiceUploadAddition.class)
    private List<ElectInvoiceUploadAddition> fjysList; // 附加要素

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getFppz() {
        return fppz;
    }

    public void setFppz(String fppz) {
        this.fppz = fppz;
    }

    public String getTdys() {
        return tdys;
    }

    public void setTdys(String tdys) {
        this.tdys = tdys;
    }

    public String getFpkjfsDm() {
        return fpkjfsDm;
    }

    public void setFpkjfsDm(String fpkjfsDm) {
        this.fpkjfsDm = fpkjfsDm;
    }

    public String getCkywsyzcDm() {
        return ckywsyzcDm;
    }

    public void setCkywsyzcDm(String ckywsyzcDm) {
        this.ckywsyzcDm = ckywsyzcDm;
    }

    public String getZzsjzjtDm() {
        return zzsjzjtDm;
    }

    public void setZzsjzjtDm(String zzsjzjtDm) {
        this.zzsjzjtDm = zzsjzjtDm;
    }

    public String getCezslxDm() {
        return cezslxDm;
    }

    public void setCezslxDm(String cezslxDm) {
        this.cezslxDm = cezslxDm;
    }

    public String getQyDm() {
        return qyDm;
    }

    public void setQyDm(String qyDm) {
        this.qyDm = qyDm;
    }

    public String getSgfplxDm() {
        return sgfplxDm;
    }

    public void setSgfplxDm(String sgfplxDm) {
        this.sgfplxDm = sgfplxDm;
    }

    /**
     * Returns the stored Date object, so changing it after this call changes the issue date held
     * here.
     */
    public Date getKprq() {
        return kprq;
    }

    public void setKprq(Date kprq) {
        this.kprq = kprq;
    }

    public String getXsfnsrsbh() {
        return xsfnsrsbh;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public String getXsfmc() {
        return xsfmc;
    }

    public void setXsfmc(String xsfmc) {
        this.xsfmc = xsfmc;
    }

    public String getXsfdz() {
        return xsfdz;
    }

    public void setXsfdz(String xsfdz) {
        this.xsfdz = xsfdz;
    }

    public String getXsfdh() {
        return xsfdh;
    }

    public void setXsfdh(String xsfdh) {
        this.xsfdh = xsfdh;
    }

    public String getXsfkhh() {
        return xsfkhh;
    }

    public void setXsfkhh(String xsfkhh) {
        this.xsfkhh = xsfkhh;
    }

    public String getXsfzh() {
        return xsfzh;
    }

    public void setXsfzh(String xsfzh) {
        this.xsfzh = xsfzh;
    }

    public String getGmfnsrsbh() {
        return gmfnsrsbh;
    }

    public void setGmfnsrsbh(String gmfnsrsbh) {
        this.gmfnsrsbh = gmfnsrsbh;
    }

    public String getGmfmc() {
        return gmfmc;
    }

    public void setGmfmc(String gmfmc) {
        this.gmfmc = gmfmc;
    }

    public String getGmfdz() {
        return gmfdz;
    }

    public void setGmfdz(String gmfdz) {
        this.gmfdz = gmfdz;
    }

    public String getGmfdh() {
        return gmfdh;
    }

    public void setGmfdh(String gmfdh) {
        this.gmfdh = gmfdh;
    }

    public String getGmfkhh() {
        return gmfkhh;
    }

    public void setGmfkhh(String gmfkhh) {
        this.gmfkhh = gmfkhh;
    }

    public String getGmfzh() {
        return gmfzh;
    }

    public void setGmfzh(String gmfzh) {
        this.gmfzh = gmfzh;
    }

    public String getGmfzrrbz() {
        return gmfzrrbz;
    }

    public void setGmfzrrbz(String gmfzrrbz) {
        this.gmfzrrbz = gmfzrrbz;
    }

    public String getGmfjbr() {
        return gmfjbr;
    }

    public void setGmfjbr(String gmfjbr) {
        this.gmfjbr = gmfjbr;
    }

    public String getJbrsfzhm() {
        return jbrsfzhm;
    }

    public void setJbrsfzhm(String jbrsfzhm) {
        this.jbrsfzhm = jbrsfzhm;
    }

    public String getGmfjbrlxdh() {
        return gmfjbrlxdh;
    }

    public void setGmfjbrlxdh(String gmfjbrlxdh) {
        this.gmfjbrlxdh = gmfjbrlxdh;
    }

    public BigDecimal getHjje() {
        return hjje;
    }

    public void setHjje(BigDecimal hjje) {
        this.hjje = hjje;
    }

    public BigDecimal getHjse() {
        return hjse;
    }

    public void setHjse(BigDecimal hjse) {
        this.hjse = hjse;
    }

    public BigDecimal getJshj() {
        return jshj;
    }

    public void setJshj(BigDecimal jshj) {
        this.jshj = jshj;
    }

    public String getSkyhmc() {
        return skyhmc;
    }

    public void setSkyhmc(String skyhmc) {
        this.skyhmc = skyhmc;
    }

    public String getSkyhzh() {
        return skyhzh;
    }

    public void setSkyhzh(String skyhzh) {
        this.skyhzh = skyhzh;
    }

    public String getJsfs() {
        return jsfs;
    }

    public void setJsfs(String jsfs) {
        this.jsfs = jsfs;
    }

    public String getYsxwfsd() {
        return ysxwfsd;
    }

    public void setYsxwfsd(String ysxwfsd) {
        this.ysxwfsd = ysxwfsd;
    }

    public String getKpr() {
        return kpr;
    }

    public void setKpr(String kpr) {
        this.kpr = kpr;
    }

    public String getKprzjhm() {
        return kprzjhm;
    }

    public void setKprzjhm(String kprzjhm) {
        this.kprzjhm = kprzjhm;
    }

    public String getKprzjlx() {
        return kprzjlx;
    }

    public void setKprzjlx(String kprzjlx) {
        this.kprzjlx = kprzjlx;
    }

    public String getDylzfphm() {
        return dylzfphm;
    }

    public void setDylzfphm(String dylzfphm) {
        this.dylzfphm = dylzfphm;
    }

    public String getHzqrxxdbh() {
        return hzqrxxdbh;
    }

    public void setHzqrxxdbh(String hzqrxxdbh) {
        this.hzqrxxdbh = hzqrxxdbh;
    }

    public String getHzqrduuid() {
        return hzqrduuid;
    }

    public void setHzqrduuid(String hzqrduuid) {
        this.hzqrduuid = hzqrduuid;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMacdz() {
        return macdz;
    }

    public void setMacdz(String macdz) {
        this.macdz = macdz;
    }

    public String getCpuid() {
        return cpuid;
    }

    public void setCpuid(String cpuid) {
        this.cpuid = cpuid;
    }

    public String getZbxlh() {
        return zbxlh;
    }

    public void setZbxlh(String zbxlh) {
        this.zbxlh = zbxlh;
    }

    public String getSfzsgmfyhzhbq() {
        return sfzsgmfyhzhbq;
    }

    public void setSfzsgmfyhzhbq(String sfzsgmfyhzhbq) {
        this.sfzsgmfyhzhbq = sfzsgmfyhzhbq;
    }

    public String getSfzsxsfyhzhbq() {
        return sfzsxsfyhzhbq;
    }

    public void setSfzsxsfyhzhbq(String sfzsxsfyhzhbq) {
        this.sfzsxsfyhzhbq = sfzsxsfyhzhbq;
    }

    public String getSfzsgmfdzdhbq() {
        return sfzsgmfdzdhbq;
    }

    public void setSfzsgmfdzdhbq(String sfzsgmfdzdhbq) {
        this.sfzsgmfdzdhbq = sfzsgmfdzdhbq;
    }

    public String getSfzsxsfdzdhbq() {
        return sfzsxsfdzdhbq;
    }

    public void setSfzsxsfdzdhbq(String sfzsxsfdzdhbq) {
        this.sfzsxsfdzdhbq = sfzsxsfdzdhbq;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes what this
     * request uploads.
     */
    public List<ElectInvoiceUploadItem> getFpmxList() {
        return fpmxList;
    }

    /**
     * Stores the caller's list without copying, so later changes the caller makes to that list
     * appear in the upload.
     */
    public void setFpmxList(List<ElectInvoiceUploadItem> fpmxList) {
        this.fpmxList = fpmxList;
    }

    public List<ElectInvoiceUpladDeducItem> getCekcList() {
        return cekcList;
    }

    public void setCekcList(List<ElectInvoiceUpladDeducItem> cekcList) {
        this.cekcList = cekcList;
    }

    public List<ElectInvoiceUploadAddition> getFjysList() {
        return fjysList;
    }

    public void setFjysList(List<ElectInvoiceUploadAddition> fjysList) {
        this.fjysList = fjysList;
    }
}
