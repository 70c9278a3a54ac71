// Part of the platform stand-in (kd.bos): a plain form view. It holds a model of values and records the notifications
// shown, the forms opened and the operations invoked, so that a caller can read them back.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class FormView implements IFormView {

    private final String entityId;
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> operations = new ArrayList<>();
    private final IDataModel model = new IDataModel() {
        @Override
        public Object getValue(String key) {
            return values.get(key);
        }

        @Override
        public void setValue(String key, Object value) {
            values.put(key, value);
        }
    };

    public FormView(String entityId) {
        this.entityId = entityId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void addControl(String key, Control control) {
        controls.put(key, control);
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void invokeOperation(String operationKey) {
        operations.add(operationKey);
    }

    /**
     * Visibility changes are dropped and leave no record a caller could read back, unlike the
     * platform's view, which applies them to the controls on the client.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        // 替身视图不显示控件
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    /**
     * Error, success and tip messages all go into one list without their kind, and the overloads
     * below ignore the display time, so a caller can check the text but not how the message would
     * have been shown.
     */
    @Override
    public void showErrorNotification(String msg) {
        notifications.add(msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        notifications.add(msg);
    }

    @Override
    public void showSuccessNotification(String msg, Integer millis) {
        notifications.add(msg);
    }

    @Override
    public void showTipNotification(String msg) {
        notifications.add(msg);
    }

    @Override
    public void showTipNotification(String msg, Integer millis) {
        notifications.add(msg);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getOperations() {
        return operations;
    }
}
