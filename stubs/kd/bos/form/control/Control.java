// Part of the platform stand-in (kd.bos): a control on a form.
package kd.bos.form.control;

public class Control {
}
