/*
 * Dagger binding that creates and fills MainActivity. attach looks up the bindings for
 * BootstrapServiceProvider, Context and the members of BootstrapFragmentActivity, and
 * getDependencies reports those three as member-injection dependencies. get builds an instance
 * with the no-argument constructor and hands it to injectMembers. injectMembers sets the two
 * fields and then lets the supertype binding fill the inherited ones. attach must run before get
 * or injectMembers, because the three binding fields stay null until it does.
 */
package me.dorleria.android.dashio.ui;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import me.dorleria.android.dashio.BootstrapServiceProvider;

/**
 * Binds inject constructs for type: me.dorleria.android.dashio.ui.MainActivity
 */
public final class MainActivity$$InjectAdapter
extends Binding<MainActivity>
implements Provider<MainActivity>, MembersInjector<MainActivity>
{
    private Binding<BootstrapServiceProvider> serviceProvider;
    private Binding<Context> appContext;

    private Binding<BootstrapFragmentActivity> supertype;

    public MainActivity$$InjectAdapter() {
        // The first key provides instances and the "members/" key injects fields only; false marks
        // the binding as not a singleton, so each get builds a new activity.
        super("me.dorleria.android.dashio.ui.MainActivity",
                "members/me.dorleria.android.dashio.ui.MainActivity",
                false, MainActivity.class);
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker) {
        this.serviceProvider = (Binding<BootstrapServiceProvider>) linker.requestBinding("me.dorleria.android.dashio.BootstrapServiceProvider", MainActivity.class);
        this.appContext = (Binding<Context>) linker.requestBinding("android.content.Context", MainActivity.class);

        // Requested by its "members/" key, so only field injection of the superclass is linked and
        // no constructor is needed for it.
        this.supertype = (Binding<BootstrapFragmentActivity>) linker.requestBinding("members/me.dorleria.android.dashio.ui.BootstrapFragmentActivity",
                MainActivity.class, false, true);

    }

    /** {@inheritDoc} */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings,
            final Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.serviceProvider);
        injectMembersBindings.add(this.appContext);
        injectMembersBindings.add(this.supertype);
    }

    /** {@inheritDoc} */
    @Override
    public MainActivity get() {
        final MainActivity result = new MainActivity();
        injectMembers(result);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void injectMembers(final MainActivity object) {
        // Subclass fields are set first, then the supertype's fields.
        object.serviceProvider = this.serviceProvider.get();
        object.appContext = this.appContext.get();

        this.supertype.injectMembers(object);

    }
}
