// Part of the platform stand-in (kd.bos): a form view.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * Declares only some of the platform view's methods, e.g. no updateView.
 */
public interface IFormView {

    <T extends Control> T getControl(String key);

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    void invokeOperation(String operationKey);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showSuccessNotification(String msg, Integer millis);

    void showTipNotification(String msg);

    void showTipNotification(String msg, Integer millis);
}
