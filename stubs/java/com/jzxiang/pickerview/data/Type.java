/*
 * A stand-in for the jzxiang pickerview library's field set (the library is not served by any registry
 * here); only the value the app uses.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    /** year, month, day, hour and minute */
    ALL
}
