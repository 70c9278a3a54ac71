// Part of the platform stand-in (kd.bos): how a form is shown.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
