/*
 * Holds one red-letter form download result: the total record count and the list of returned
 * forms, with no logic.
 */
package kd.imc.sim.common.model.redinfo;

import java.util.List;

/**
 * 红字信息表下载结果
 */
public class Resp93007 {

    private int zjls; // 总记录数
    private List<Resp93007Hzxxb> hzxxb;

    public int getZjls() {
        return zjls;
    }

    public void setZjls(int zjls) {
        this.zjls = zjls;
    }

    public List<Resp93007Hzxxb> getHzxxb() {
        return hzxxb;
    }

    public void setHzxxb(List<Resp93007Hzxxb> hzxxb) {
        this.hzxxb = hzxxb;
    }
}
