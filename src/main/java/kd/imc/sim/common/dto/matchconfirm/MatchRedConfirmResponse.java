/*
 * Holds the outcome of matching one red-letter confirmation bill: a success flag, a message, the
 * relation bills as platform DynamicObjects, the item-level BillRelationDTO links and the source
 * DTO. Every field starts as null or false and is filled only through its setter.
 */
package kd.imc.sim.common.dto.matchconfirm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.dto.BillRelationDTO;

/**
 * 单张红字确认单匹配结果
 */
public class MatchRedConfirmResponse {
    /**
     * The accessors are isMatchSuccess and setMatchSuccess, so the bean property name is
     * matchSuccess, not isMatchSuccess.
     */
    private boolean isMatchSuccess; //直接匹配成功，则不需要进行分组匹配
    private String errorMsg; //匹配提示信息
    private List<DynamicObject> matchBills;  //匹配关系表单据集合
    private List<BillRelationDTO> relations; //后台组织的明细项目匹配关系
    private MatchRedConfirmBillDTO dto ; //源数据

    public List<DynamicObject> getMatchBills() {
        return matchBills;
    }

    public void setMatchBills(List<DynamicObject> matchBills) {
        this.matchBills = matchBills;
    }

    public List<BillRelationDTO> getRelations() {
        return relations;
    }

    public void setRelations(List<BillRelationDTO> relations) {
        this.relations = relations;
    }

    public boolean isMatchSuccess() {
        return isMatchSuccess;
    }

    public void setMatchSuccess(boolean matchSuccess) {
        isMatchSuccess = matchSuccess;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public MatchRedConfirmBillDTO getDto() {
        return dto;
    }

    public void setDto(MatchRedConfirmBillDTO dto) {
        this.dto = dto;
    }
}
