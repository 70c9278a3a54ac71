/*
 * Holds the data behind one invoice preview and turns some of it into display text. The bean
 * carries buyer and seller details, totals, the codes of an original invoice, estate and lease
 * fields, and lists of goods lines, freight, estate sales, co-buyers and travelers. Callers fill
 * it through the setters and read it back through the getters. The setters do no checking and keep
 * whatever object or list they are given. Four static helpers format single values or the whole
 * bean into text, and none of them reads or changes shared state.
 */
package kd.imc.sim.common.billpreview;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillCoBuyerItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillEstateSaleItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;

/**
 * Plain mutable bean with a default constructor only. Every reference field starts as null and
 * every int or long field starts as 0 until its setter is called, so readers must allow for unset
 * values.
 */
public class BillPreviewData {
    private String batchbelong;
    private String invoicecode;
    private String invoiceno;
    private String originalinvoicecode;
    private String originalinvoiceno;
    private String buyername;
    private String buyertaxno;
    private String buyeraddr;
    private String buyerphone;
    private String buyerbank;
    private String buyeremail;
    /**
     * Total held as an exact decimal; totalamountbig below is a separate String that no code here
     * derives from this value.
     */
    private BigDecimal totalamount;
    /**
     * Stored as given; nothing here keeps it in step with totalamount.
     */
    private String totalamountbig;
    private BigDecimal invoiceamount;
    private BigDecimal totaltax;
    private String saleraddr;
    private String salerbank;
    private String salername;
    private String salertaxno;
    private String payee;
    private String reviewer;
    private String drawer;
    private String specialtype;
    private String remark;
    /**
     * A primitive int, so an unset sequence reads as 0 rather than null.
     */
    private int billSeq;
    private String estateid;
    /**
     * Primitive int, like billSeq, so it defaults to 0 when never set.
     */
    private int billproperties;
    private String areaunit;
    private String buildingname;
    private String simpleaddress;
    private String buyerproperty;
    private String invoicetype;
    private String detailaddress;
    private String crosscitysign;
    /**
     * Estate code, approved price and actual turnover are all kept as Strings, so no arithmetic or
     * rounding is done on them here.
     */
    private String landtaxno;
    private String estatecode;
    private String approvedprice;
    private String actualturnover;
    private String address;
    private String infocode;
    /**
     * Deduction kept as BigDecimal like the totals, and null when never set.
     */
    private BigDecimal deduction;
    /**
     * java.sql.Date rather than java.util.Date, so these values carry only a day and callers must
     * pass that type.
     */
    private Date startleasedate;
    private Date endleasedate;
    /**
     * Primitive long, so an unset organisation id reads as 0.
     */
    private long orgId;
    private List<BillEstateSaleItemVo> estatesales;
    private List<BillCoBuyerItemVo> cobuyers;
    private List<BillTravlerInfoVo> travelers;
    /**
     * Goods lines use the nested items class declared below, unlike the other lists, which use
     * shared value objects.
     */
    private List<BillPreviewData.items> items;
    private List<BillFreightItemVo> freights;

    /**
     * Returns 0 when setOrgId was never called.
     */
    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Date getStartleasedate() {
        return startleasedate;
    }

    public void setStartleasedate(Date startleasedate) {
        this.startleasedate = startleasedate;
    }

    public Date getEndleasedate() {
        return endleasedate;
    }

    public void setEndleasedate(Date endleasedate) {
        this.endleasedate = endleasedate;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public String getInfocode() {
        return infocode;
    }

    public void setInfocode(String infocode) {
        this.infocode = infocode;
    }

    public String getDetailaddress() {
        return detailaddress;
    }

    public void setDetailaddress(String detailaddress) {
        this.detailaddress = detailaddress;
    }

    public String getCrosscitysign() {
        return crosscitysign;
    }

    public void setCrosscitysign(String crosscitysign) {
        this.crosscitysign = crosscitysign;
    }

    public String getLandtaxno() {
        return landtaxno;
    }

    public void setLandtaxno(String landtaxno) {
        this.landtaxno = landtaxno;
    }

    public String getEstatecode() {
        return estatecode;
    }

    public void setEstatecode(String estatecode) {
        this.estatecode = estatecode;
    }

    public String getApprovedprice() {
        return approvedprice;
    }

    public void setApprovedprice(String approvedprice) {
        this.approvedprice = approvedprice;
    }

    public String getActualturnover() {
        return actualturnover;
    }

    public void setActualturnover(String actualturnover) {
        this.actualturnover = actualturnover;
    }

    public int getBillproperties() {
        return billproperties;
    }

    public void setBillproperties(int billproperties) {
        this.billproperties = billproperties;
    }

    /**
     * Returns the stored reference, or null when the total was never set.
     */
    public BigDecimal getTotalamount() {
        return totalamount;
    }

    public BigDecimal getInvoiceamount() {
        return invoiceamount;
    }

    public BigDecimal getTotaltax() {
        return totaltax;
    }

    public void setTotalamount(BigDecimal totalamount) {
        this.totalamount = totalamount;
    }

    /**
     * Returns the text exactly as stored; it is never computed from totalamount.
     */
    public String getTotalamountbig() {
        return totalamountbig;
    }

    public void setTotalamountbig(String totalamountbig) {
        this.totalamountbig = totalamountbig;
    }

    public void setInvoiceamount(BigDecimal invoiceamount) {
        this.invoiceamount = invoiceamount;
    }

    public void setTotaltax(BigDecimal totaltax) {
        this.totaltax = totaltax;
    }

    public String getBuyerproperty() {
        return buyerproperty;
    }

    public void setBuyerproperty(String buyerproperty) {
        this.buyerproperty = buyerproperty;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }

    /**
     * Returns null until setBatchbelong is called.
     */
    public String getBatchbelong() {
        return batchbelong;
    }

    public void setBatchbelong(String batchbelong) {
        this.batchbelong = batchbelong;
    }

    public String getInvoicecode() {
        return invoicecode;
    }

    public void setInvoicecode(String invoicecode) {
        this.invoicecode = invoicecode;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public void setInvoiceno(String invoiceno) {
        this.invoiceno = invoiceno;
    }

    public String getOriginalinvoicecode() {
        return originalinvoicecode;
    }

    public void setOriginalinvoicecode(String originalinvoicecode) {
        this.originalinvoicecode = originalinvoicecode;
    }

    public String getOriginalinvoiceno() {
        return originalinvoiceno;
    }

    public void setOriginalinvoiceno(String originalinvoiceno) {
        this.originalinvoiceno = originalinvoiceno;
    }

    public String getBuyername() {
        return buyername;
    }

    public void setBuyername(String buyername) {
        this.buyername = buyername;
    }

    public String getBuyertaxno() {
        return buyertaxno;
    }

    public void setBuyertaxno(String buyertaxno) {
        this.buyertaxno = buyertaxno;
    }

    public String getBuyeraddr() {
        return buyeraddr;
    }

    public void setBuyeraddr(String buyeraddr) {
        this.buyeraddr = buyeraddr;
    }

    public String getBuyerphone() {
        return buyerphone;
    }

    public void setBuyerphone(String buyerphone) {
        this.buyerphone = buyerphone;
    }

    public String getBuyerbank() {
        return buyerbank;
    }

    public void setBuyerbank(String buyerbank) {
        this.buyerbank = buyerbank;
    }

    public String getBuyeremail() {
        return buyeremail;
    }

    public void setBuyeremail(String buyeremail) {
        this.buyeremail = buyeremail;
    }

    public String getSaleraddr() {
        return saleraddr;
    }

    public void setSaleraddr(String saleraddr) {
        this.saleraddr = saleraddr;
    }

    public String getSalerbank() {
        return salerbank;
    }

    public void setSalerbank(String salerbank) {
        this.salerbank = salerbank;
    }

    public String getSalername() {
        return salername;
    }

    public void setSalername(String salername) {
        this.salername = salername;
    }

    public String getSalertaxno() {
        return salertaxno;
    }

    public void setSalertaxno(String salertaxno) {
        this.salertaxno = salertaxno;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getSpecialtype() {
        return specialtype;
    }

    public void setSpecialtype(String specialtype) {
        this.specialtype = specialtype;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns 0 until setBillSeq is called.
     */
    public int getBillSeq() {
        return billSeq;
    }

    public void setBillSeq(int billSeq) {
        this.billSeq = billSeq;
    }

    public String getEstateid() {
        return estateid;
    }

    public void setEstateid(String estateid) {
        this.estateid = estateid;
    }

    public String getAreaunit() {
        return areaunit;
    }

    public void setAreaunit(String areaunit) {
        this.areaunit = areaunit;
    }

    public String getBuildingname() {
        return buildingname;
    }

    public void setBuildingname(String buildingname) {
        this.buildingname = buildingname;
    }

    public String getSimpleaddress() {
        return simpleaddress;
    }

    public void setSimpleaddress(String simpleaddress) {
        this.simpleaddress = simpleaddress;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this bean.
     */
    public List<BillPreviewData.items> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list also change this bean; null
     * is accepted.
     */
    public void setItems(List<BillPreviewData.items> items) {
        this.items = items;
    }

    public List<BillFreightItemVo> getFreights() {
        return freights;
    }

    public void setFreights(List<BillFreightItemVo> freights) {
        this.freights = freights;
    }

    /**
     * One goods line of the preview. It is a static nested class, so it can be created without an
     * enclosing BillPreviewData.
     */
    public static class items {
        private String goodsname;
        /**
         * The line's position is kept as a String, not a number.
         */
        private String seq;
        private String specification;
        private String unit;
        /**
         * Quantity, unit price, amount and tax are exact decimals, and each is null when unset.
         */
        private BigDecimal num;
        private BigDecimal unitprice;
        private BigDecimal amount;
        private BigDecimal tax;
        /**
         * The rate is kept as a String, which is the form taxRateFormat takes as input.
         */
        private String taxrate;

        public String getGoodsname() {
            return goodsname;
        }

        public void setGoodsname(String goodsname) {
            this.goodsname = goodsname;
        }

        public String getSeq() {
            return seq;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public String getSpecification() {
            return specification;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public BigDecimal getNum() {
            return num;
        }

        public void setNum(BigDecimal num) {
            this.num = num;
        }

        public BigDecimal getUnitprice() {
            return unitprice;
        }

        public void setUnitprice(BigDecimal unitprice) {
            this.unitprice = unitprice;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public BigDecimal getTax() {
            return tax;
        }

        public void setTax(BigDecimal tax) {
            this.tax = tax;
        }

        public String getTaxrate() {
            return taxrate;
        }

        public void setTaxrate(String taxrate) {
            this.taxrate = taxrate;
        }
    }

    /**
     * Returns the stored list reference directly, so edits through it change this bean.
     */
    public List<BillEstateSaleItemVo> getEstatesales() {
        return estatesales;
    }

    public void setEstatesales(List<BillEstateSaleItemVo> estatesales) {
        this.estatesales = estatesales;
    }

    public List<BillCoBuyerItemVo> getCobuyers() {
        return cobuyers;
    }

    public void setCobuyers(List<BillCoBuyerItemVo> cobuyers) {
        this.cobuyers = cobuyers;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the stored traveler list as is; it may be null.
     */
    public List<BillTravlerInfoVo> getTravelers() {
        return travelers;
    }

    public void setTravelers(List<BillTravlerInfoVo> travelers) {
        this.travelers = travelers;
    }

    /**
     * Maps a cross-city flag to 是 or 否 for display. The literal is on the left of equals, so a
     * null flag is safe and yields 否.
     */
    public static String crossCityFormat(final String crosscitysign) {
        // Only the exact string "1" gives 是. Values such as "0", " 1", "true" and null all fall
        // through to 否.
        if ("1".equals(crosscitysign)) {
            return "是";
        } else {
            return "否";
        }
    }

    /**
     * Joins the short address and the detailed address with no separator. String concatenation
     * turns a null part into the text "null", so ("A", null) gives "Anull".
     */
    public static String addressFormat(final String simpleaddress, final String detailaddress){
        return simpleaddress+detailaddress;
    }

    /**
     * Turns a decimal tax rate string into percent text for display. A null input throws
     * NullPointerException and a non-numeric input throws NumberFormatException, because nothing
     * here catches either.
     */
    public static String taxRateFormat(String taxRate){
        // This is an exact string match. "0.015" returns the fixed text, but "0.0150" misses it
        // and goes through the general path, which gives "1.5%".
        if ("0.015".equals(taxRate)) {
            return "减按1.5%";
        }
        // BigDecimal.valueOf builds the value from the double's shortest decimal form, which is
        // then multiplied by 100 and stripped of trailing zeros. For "0.13", 0.13 times 100 is
        // 13.00, which strips to 13 and returns "13%". For "0.06" the same steps give "6%".
        return BigDecimal.valueOf(Double.parseDouble(taxRate)).multiply(BigDecimal.valueOf(100L)).stripTrailingZeros().toPlainString()+"%";
    }

    /**
     * Builds the tax-control remark from the info code, the original invoice code and number, and
     * the existing remark, in that order. The code reads all four through the getters, and %s
     * prints any unset one as "null".
     */
    public static String remarkSkFormat(BillPreviewData billPreviewData) {
        // The remark is added after a single space following the original number, so a blank
        // remark leaves a trailing space.
        return String.format("开具红字发票信息表编号:%s。对应正数发票代码:%s,号码:%s %s", billPreviewData.getInfocode(), billPreviewData.getOriginalinvoicecode(), billPreviewData.getOriginalinvoiceno(),billPreviewData.getRemark());
    }
}
