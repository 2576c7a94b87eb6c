package me.dorleria.android.dashio.authenticator;

import javax.inject.Inject;

/**
 * Stand-in for a sign-in service's logout, injected into list fragments that offer logging out.
 * Nothing calls into it; logging out is done
 * by deleting the stored user entry (DashioItemListFragment.logout).
 */
public class LogoutService {

    @Inject
    public LogoutService() {
    }
}
