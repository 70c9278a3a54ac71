/*
 * Carries one MatchRedConfirmBillDTO through a red-letter confirmation match, together with the
 * flags isAllRed and containsOriginalSeq, which stay false until a caller sets them.
 */
package kd.imc.sim.common.dto.matchconfirm;

/**
 * 匹配红字确认单的时候,用到这个类用来记录一些状态
 */
public class MatchRedConfirmBillProcess {

    private MatchRedConfirmBillDTO dto;

    private boolean isAllRed;

    private boolean containsOriginalSeq;

    /**
     * Stores the DTO reference as given; setDto can replace it later.
     */
    public MatchRedConfirmBillProcess(MatchRedConfirmBillDTO dto) {
        this.dto = dto;
    }

    public MatchRedConfirmBillDTO getDto() {
        return dto;
    }

    public void setDto(MatchRedConfirmBillDTO dto) {
        this.dto = dto;
    }

    public boolean isAllRed() {
        return isAllRed;
    }

    public void setAllRed(boolean allRed) {
        isAllRed = allRed;
    }

    public boolean isContainsOriginalSeq() {
        return containsOriginalSeq;
    }

    public void setContainsOriginalSeq(boolean containsOriginalSeq) {
        this.containsOriginalSeq = containsOriginalSeq;
    }
}
