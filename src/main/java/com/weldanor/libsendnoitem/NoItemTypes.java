package com.weldanor.libsendnoitem;

/**
 * Kind of item the user could not find; SendNoItem sends its lower-case name as request_type.
 */
public enum NoItemTypes {
    DRUG
}
