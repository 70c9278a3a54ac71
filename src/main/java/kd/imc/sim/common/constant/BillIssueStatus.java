/*
 * Deprecated enum of five issue states, each carrying an int status code and a fixed Chinese
 * description.
 */
package kd.imc.sim.common.constant;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public enum BillIssueStatus {

    /**
     * 开票成功
     */
    ISSUE_SUCCESS(2,"已开票"),
    /**
     * 开票失败
     */
    ISSUE_FAIL(1,"开票失败"),
    /**
     * 未开票
     */
    NOT_ISSUE(0,"未开票"),
    /**
     * 已作废
     */
    CANCELED(4,"已作废"),
    /**
     * 已红冲
     */
    REDED(5,"已红冲");

    private int statusCode;
    private String description;

    @SdkDeprecated
    public int getStatusCode(){
        return statusCode;
    }
    public String getDescription(){
        return description;
    }
    /**
     * The codes run 2, 1, 0, 4, 5 in declaration order, with no 3. ordinal() matches the code only
     * for ISSUE_FAIL, so it is no substitute for getStatusCode().
     */
    BillIssueStatus(int statusCode,String description){
        this.statusCode = statusCode;
        this.description = description;
    }
}
