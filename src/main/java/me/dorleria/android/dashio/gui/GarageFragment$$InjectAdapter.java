/*
 * Injects the members of GarageFragment. attach looks up the LogoutService binding and the members
 * binding of CardItemListFragment, and get creates a fragment and injects it. injectMembers sets
 * this class's field and then hands off to the superclass binding, so attach must run before get
 * or injectMembers.
 */
package me.dorleria.android.dashio.gui;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import me.dorleria.android.dashio.authenticator.LogoutService;

/**
 * A binding representing an injection of members.
 */
public final class GarageFragment$$InjectAdapter extends Binding<GarageFragment>
    implements MembersInjector<GarageFragment>, Provider<GarageFragment> {
  private Binding<LogoutService> logoutService;
  private Binding<CardItemListFragment> supertype;

  public GarageFragment$$InjectAdapter() {
    // Registers both the provider key and the members key for GarageFragment, with the singleton
    // flag off.
    super("me.dorleria.android.dashio.gui.GarageFragment", "members/me.dorleria.android.dashio.gui.GarageFragment", false, GarageFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    logoutService = (Binding<LogoutService>) linker.requestBinding("me.dorleria.android.dashio.authenticator.LogoutService", GarageFragment.class);
    // Looked up by members key, so only the superclass's injectable fields are filled and no
    // instance is created.
    supertype = (Binding<CardItemListFragment>) linker.requestBinding("members/me.dorleria.android.dashio.gui.CardItemListFragment", GarageFragment.class, false, true);
  }

  /**
   * Returns the binding's member dependencies
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(logoutService);
    injectMembersBindings.add(supertype);
  }

  @Override public GarageFragment get() {
    GarageFragment result = new GarageFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(GarageFragment object) {
    // The field declared on GarageFragment is set first, then the superclass binding fills the
    // inherited fields.
    object.logoutService = logoutService.get();
    supertype.injectMembers(object);
  }
}
