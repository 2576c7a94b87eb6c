/*
 * Builds DashboardWindow objects for Dagger and fills in their injected fields. attach must run
 * first, because it looks up the Context binding and the StandOutWindow members binding that get
 * and injectMembers later read. get creates the window with its no-argument constructor, then
 * calls injectMembers to set appContext and pass the object on for its superclass fields.
 */
package me.dorleria.android.dashio.activity.dashboard;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import wei.mark.standout.StandOutWindow;

/**
 * Dagger binding that provides {@link DashboardWindow} and injects its
 * {@code @Inject} fields.
 */
public final class DashboardWindow$$InjectAdapter extends Binding<DashboardWindow> implements Provider<DashboardWindow>, MembersInjector<DashboardWindow> {
  private Binding<Context> appContext;
  private Binding<StandOutWindow> supertype;

  public DashboardWindow$$InjectAdapter() {
    // The first key provides the window and the second injects its members. false marks it as not
    // a singleton, so each get call returns a new window.
    super("me.dorleria.android.dashio.activity.dashboard.DashboardWindow", "members/me.dorleria.android.dashio.activity.dashboard.DashboardWindow", false, DashboardWindow.class);
  }

  /**
   * Requests the bindings this adapter depends on.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    appContext = (Binding<Context>) linker.requestBinding("android.content.Context", DashboardWindow.class);
    supertype = (Binding<StandOutWindow>) linker.requestBinding("members/wei.mark.standout.StandOutWindow", DashboardWindow.class, false, true);
  }

  /**
   * Adds the bindings needed for member injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(appContext);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   */
  @Override public DashboardWindow get() {
    DashboardWindow result = new DashboardWindow();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override public void injectMembers(DashboardWindow object) {
    object.appContext = appContext.get();
    // The superclass fields are filled after appContext, through the members-only binding
    // requested in attach.
    supertype.injectMembers(object);
  }
}
