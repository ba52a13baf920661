package com.dalretec.custom.assertions.dfdl.transform.console;

/**
 * An unused marker type.
 */
class AccessMarker {
}
