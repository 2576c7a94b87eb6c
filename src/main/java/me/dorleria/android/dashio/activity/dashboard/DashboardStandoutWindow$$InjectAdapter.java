/*
 * Dagger binding that builds and fills a DashboardStandoutWindow without reflection. attach must
 * run first to resolve the Context binding and the StandOutWindow members binding. get then
 * constructs the window, and injectMembers sets appContext before passing the object to the
 * supertype binding for inherited members. getDependencies reports both bindings as
 * member-injection dependencies so the linker can check them.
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
 * A per-class injector to remove reflection.
 */
public final class DashboardStandoutWindow$$InjectAdapter extends Binding<DashboardStandoutWindow>
    implements Provider<DashboardStandoutWindow>, MembersInjector<DashboardStandoutWindow> {
  private Binding<Context> appContext;

  private Binding<StandOutWindow> supertype;

  public DashboardStandoutWindow$$InjectAdapter() {
    // The provider key is the class name and the members key is the same name with a "members/"
    // prefix; false marks the binding as not a singleton.
    super("me.dorleria.android.dashio.activity.dashboard.DashboardStandoutWindow", "members/me.dorleria.android.dashio.activity.dashboard.DashboardStandoutWindow", false, DashboardStandoutWindow.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    appContext = (Binding<Context>)linker.requestBinding("android.content.Context", DashboardStandoutWindow.class);
    supertype = (Binding<StandOutWindow>)linker.requestBinding("members/wei.mark.standout.StandOutWindow", DashboardStandoutWindow.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(appContext);
    injectMembersBindings.add(supertype);
  }

  @Override public DashboardStandoutWindow get() {
    DashboardStandoutWindow result = new DashboardStandoutWindow();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DashboardStandoutWindow object) {
    object.appContext = appContext.get();
    supertype.injectMembers(object);
  }

}
