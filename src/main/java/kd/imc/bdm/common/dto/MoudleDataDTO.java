/*
 * Plain bean for a device inventory reply: an error code and description plus four remaining-count
 * values, one for each paper or electronic, normal or special invoice kind. The counts are kept as
 * Strings exactly as received, so callers must parse them and handle null or non-numeric text
 * themselves.
 */
package kd.imc.bdm.common.dto;

/**
 * 税控设备库存数据
 */
public class MoudleDataDTO {

    /**
     * errcode is a raw String; this class has no success check of its own.
     */
    private String errcode;
    private String description;
    private String ptfpsyfs; // 纸质普票剩余份数
    private String zyfpsyfs; // 纸质专票剩余份数
    private String djdpfpsyfs; // 电子普票剩余份数
    private String djdpzyfpsyfs; // 电子专票剩余份数

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPtfpsyfs() {
        return ptfpsyfs;
    }

    public void setPtfpsyfs(String ptfpsyfs) {
        this.ptfpsyfs = ptfpsyfs;
    }

    public String getZyfpsyfs() {
        return zyfpsyfs;
    }

    public void setZyfpsyfs(String zyfpsyfs) {
        this.zyfpsyfs = zyfpsyfs;
    }

    public String getDjdpfpsyfs() {
        return djdpfpsyfs;
    }

    public void setDjdpfpsyfs(String djdpfpsyfs) {
        this.djdpfpsyfs = djdpfpsyfs;
    }

    public String getDjdpzyfpsyfs() {
        return djdpzyfpsyfs;
    }

    public void setDjdpzyfpsyfs(String djdpzyfpsyfs) {
        this.djdpzyfpsyfs = djdpzyfpsyfs;
    }
}
