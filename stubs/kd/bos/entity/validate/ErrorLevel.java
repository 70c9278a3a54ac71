// Part of the platform stand-in (kd.bos): the level of a validation error.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
