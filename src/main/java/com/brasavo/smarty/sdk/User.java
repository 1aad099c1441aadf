package com.brasavo.smarty.sdk;

import java.util.Locale;

/**
 * A user of the server. Users are equal by id, and every wrapper of one user shares one profile.
 */
public class User {
    private final Smarty smarty;
    private final sfs2x.client.entities.User sfsUser;
    private final UserProfile profile;

    /**
     * @param profile   The user's profile, or null for the one that Smarty keeps for the user's id.
     */
    User(Smarty smarty, sfs2x.client.entities.User sfsUser, UserProfile profile) {
        this.smarty = smarty;
        this.sfsUser = sfsUser;
        this.profile = profile;
    }

    public int getId() {
        return sfsUser.getId();
    }

    public String getName() {
        return sfsUser.getName();
    }

    public UserProfile getProfile() {
        return profile != null ? profile : smarty.getUserProfile(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && ((User) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s id: %d, name: %s}", getClass().getSimpleName(), getId(), getName());
    }
}
