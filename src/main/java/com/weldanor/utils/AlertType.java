/*
 * Maps a string to an alert kind by a case-insensitive name match, so "doctor_patient" yields
 * DOCTOR_PATIENT and any unmatched string yields NOT_IN_DB.
 */
package com.weldanor.utils;

public enum AlertType {
    DOCTOR, DOCTOR_PATIENT, PWZ, NO_QUESTION, NOT_IN_DB;

    public static AlertType getAlertTypeFromString(String value) {
        for (AlertType type : AlertType.values()) {
            if (type.name().toLowerCase().equals(value.toLowerCase())) {
                return type;
            }
        }
        return NOT_IN_DB;
    }

}
