package com.wellebex.message.template;

/**
 * Field operator of a record template (XML "op" attribute, read in lower case; "default" is a Java
 * keyword, so the loader maps it to {@link #Default} and keeps its value in the field name).
 * An absent field with an operator gets its value from it when a record is decoded: copy takes the
 * previous record's value, increment the previous record's value plus one, Default the template's
 * value.
 */
public enum HsFieldOperation {
    none,
    Default,
    copy,
    increment
}
