/*
 * Holds a user's profile: id, birthday, single-letter gender code, location, names, email and
 * language, all read-only. The Gender enum converts between the stored code and MALE or FEMALE.
 */
package com.ixlevik.air.api.model;

import com.ixlevik.air.network.BaseModel;

public class UserData extends BaseModel {
    private String id;
    private String birthday;
    private String gender; // M or F
    private String location;

    private String givenName;
    private String lastName;
    private String email;
    private Language language;

    public enum  Gender {
        MALE, FEMALE;

        /**
         * MALE gives "M" and FEMALE gives "F"; the final return is only there to satisfy the
         * compiler after the switch.
         */
        public String getCode() {
            switch (this) {
                case MALE:
                    return "M";
                case FEMALE:
                    return "F";
            }

            return null;
        }

        public static Gender getGender(String code) {
            // Null, or any code other than "m" or "f" (ignoring case), gives null; for example "f"
            // gives FEMALE.
            if (code == null) {
                return null;
            }

            if (code.equalsIgnoreCase(MALE.getCode())) {
                return MALE;
            } else if (code.equalsIgnoreCase(FEMALE.getCode())) {
                return FEMALE;
            } else {
                return null;
            }
        }
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGenderCode() {
        // Returns the raw stored code; pass it to Gender.getGender to get the enum.
        return gender;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getEmail() {
        return email;
    }

    public Language getLanguage() {
        return language;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocation() {
        return location;
    }
}
