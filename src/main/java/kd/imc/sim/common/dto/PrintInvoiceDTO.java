/*
 * Names the invoice the tax-control component should print, by kind, code and number, all as text.
 */
package kd.imc.sim.common.dto;

/**
 * 税控组件发票打印参数
 */
public class PrintInvoiceDTO {

    private String kpzl; // 开票种类（航信编码）
    /**
     * Code and number together pick the single invoice to print.
     */
    private String fpdm; // 发票代码
    private String fphm; // 发票号码

    public String getKpzl() {
        return kpzl;
    }

    public void setKpzl(String kpzl) {
        this.kpzl = kpzl;
    }

    public String getFpdm() {
        return fpdm;
    }

    public void setFpdm(String fpdm) {
        this.fpdm = fpdm;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }
}
