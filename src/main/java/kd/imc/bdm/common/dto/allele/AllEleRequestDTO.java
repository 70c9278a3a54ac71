/*
 * Request bean for digital-invoice services carrying the login account, a request path and a
 * channel type. All three are plain Strings with no validation, null until set and passed through
 * the accessors unchanged.
 */
package kd.imc.bdm.common.dto.allele;

/**
 * 数电（电子税局）服务请求基类
 */
public class AllEleRequestDTO {

    private String account; // 登录账号
    private String request_path;
    private String channelType; // 通道类型，2 为乐企联用

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRequest_path() {
        return request_path;
    }

    public void setRequest_path(String request_path) {
        this.request_path = request_path;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }
}
