/*
 * Fixed set of user kinds, each with a numeric id, and that id is what gets stored in preferences.
 * getUserTypeById turns an id back into a constant and falls back to NO_TYPE for unknown ids.
 */
package com.weldanor.utils;

import android.util.Log;

public enum UserType {
    NO_TYPE(0), DOCTOR(1), PATIENT(2);

    private int userTypeId;

    UserType(int userTypeId) {
        this.userTypeId = userTypeId;
    }

    public int getUserTypeId() {
        return userTypeId;
    }

    public static UserType getUserTypeById(int id) {
        for (UserType value : UserType.values()) {
            if(value.getUserTypeId() == id) {
                Log.d("USER_TYPE", value.name());
                return value;
            }
        }

        return NO_TYPE;
    }

}
