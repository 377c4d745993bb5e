/*
 * Declares a formatter that turns a value of type T into the text written to the log.
 */
package com.cl.log;

/**
 * 日志格式化器
 */
public interface XLogFormatter<T> {

    String format(T data);
}
