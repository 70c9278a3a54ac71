// Part of the platform stand-in (kd.bos): the event raised when a child form closes.
package kd.bos.form.events;

public class ClosedCallBackEvent {

    private final String actionId;

    public ClosedCallBackEvent(String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
