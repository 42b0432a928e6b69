package com.wellebex.message.template;

/**
 * Presence of a field in a record template. The loader reads the XML "presence" attribute in
 * lower case, so the constant names are lower case.
 */
public enum HsFieldPresence {
    mandatory,
    optional
}
