package com.gallatix.commons.web.i18n.tags;

/**
 * Type of escaping that may be necessary when the result of a translation should be used in HTML or Javascript code.
 */
enum EscapeType {
    /**
     * Names must match the setEscapeType input exactly, case included.
     */
    HTML, JS
}
