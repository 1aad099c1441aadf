package com.brasavo.smarty.sdk;

/**
 * The Facebook user's names, gender and e-mail, as read from the Graph API. Absent fields are
 * null, and an absent or unknown gender is {@link #GENDER_UNKNOWN}.
 */
class FacebookUserInfo {
    static final int GENDER_UNKNOWN = -1;
    static final int GENDER_MALE = 0;
    static final int GENDER_FEMALE = 1;

    String firstName;
    String lastName;
    String name;
    String email;
    int gender = GENDER_UNKNOWN;
}
