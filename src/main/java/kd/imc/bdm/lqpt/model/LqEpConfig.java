/*
 * Configuration bean holding the single sydwptbh string through a plain getter and setter.
 */
package kd.imc.bdm.lqpt.model;

/**
 * 乐企企业配置
 */
public class LqEpConfig {

    private String sydwptbh; // 使用单位平台编号

    public String getSydwptbh() {
        return sydwptbh;
    }

    public void setSydwptbh(String sydwptbh) {
        this.sydwptbh = sydwptbh;
    }
}
