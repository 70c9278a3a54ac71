/*
 * Holds the query for downloading red-letter information forms through the tax-control component:
 * which device, taxpayer and terminal to ask, and which page of results. It is a plain bean with
 * no logic; each getter returns what its setter stored, and nothing is checked or defaulted, so
 * unset fields stay null.
 */
package kd.imc.sim.common.dto.redinfo;

/**
 * 税控组件红字信息表下载
 */
public class RedInfoDownloadRequestDTO {

    private String kjf_sbbh; // 设备编号
    private String kjf_nsrsbh; // 纳税人识别号
    private String hxbzdh; // 终端号
    /**
     * Page number and page size are kept as strings, so the caller does any numeric formatting or
     * range checks before filling them.
     */
    private String pageno;
    private String pagesize;

    public String getKjf_sbbh() {
        return kjf_sbbh;
    }

    public void setKjf_sbbh(String kjf_sbbh) {
        this.kjf_sbbh = kjf_sbbh;
    }

    public String getKjf_nsrsbh() {
        return kjf_nsrsbh;
    }

    public void setKjf_nsrsbh(String kjf_nsrsbh) {
        this.kjf_nsrsbh = kjf_nsrsbh;
    }

    public String getHxbzdh() {
        return hxbzdh;
    }

    public void setHxbzdh(String hxbzdh) {
        this.hxbzdh = hxbzdh;
    }

    public String getPageno() {
        return pageno;
    }

    public void setPageno(String pageno) {
        this.pageno = pageno;
    }

    public String getPagesize() {
        return pagesize;
    }

    public void setPagesize(String pagesize) {
        this.pagesize = pagesize;
    }
}
