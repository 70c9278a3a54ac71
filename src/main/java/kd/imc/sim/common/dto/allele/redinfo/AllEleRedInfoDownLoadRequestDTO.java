/*
 * Extends the shared AllEleRequestDTO request with paging for a red confirmation bill query.
 */
package kd.imc.sim.common.dto.allele.redinfo;

import kd.imc.bdm.common.dto.allele.AllEleRequestDTO;

/**
 * 电子税局红字确认单查询
 */
public class AllEleRedInfoDownLoadRequestDTO extends AllEleRequestDTO {

    /**
     * Both are primitive ints, so unset values read as 0, not null.
     */
    private int page;
    private int pageSize;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
