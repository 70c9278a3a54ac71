// Part of the platform stand-in (kd.bos): the event raised when a message box closes.
package kd.bos.form.events;

public class MessageBoxClosedEvent {

    private final String callBackId;

    public MessageBoxClosedEvent(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
