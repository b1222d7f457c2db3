package com.selnotro.atwork.infrastructure.config;

/**
 * Process-wide switches of this build.
 */
public class AppState {

    public static boolean avatarModifyEnabled = true;

    public static UserInfoSettings userInfoSettings = new UserInfoSettings();

    /**
     * Which optional fields of a user's profile are offered.
     */
    public static class UserInfoSettings {

        public boolean birthdayEnabled = true;

        public boolean genderEnabled = true;

        public boolean isBirthdayEnabled() {
            return birthdayEnabled;
        }

        public boolean isGenderEnabled() {
            return genderEnabled;
        }
    }
}
