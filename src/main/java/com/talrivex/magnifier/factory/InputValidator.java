/*
 * Single-method interface, so callers can supply validators as anonymous classes.
 */
package com.talrivex.magnifier.factory;

/**
 * 判断输入框的文字是否有效。
 */
public interface InputValidator {

    boolean validate(String input);
}
