package app.providers;

import androidx.lifecycle.a1_2;

import app.connection.ui.th;

import app.hub.ApplicationListAdapterFactory;
import app.hub.PreferencesService;

import app.user.UserInfo;

import uk.co.alnolia.colleaguehub.main.ApplicationsFragment;

/**
 * Injects an ApplicationsFragment. Unlike MemberInjector, it holds its own adapter-factory
 * provider, built from the th passed in.
 */
public final class ApplicationsFragmentInjector implements nc.b_2 {
  public final AppComponent component;

  public pc.a_2 applicationListAdapterFactoryProvider;

  public ApplicationsFragmentInjector(AppComponent component, th injectionModule) {
    this.component = component;

    // Made once per injector. Fragments sharing this injector share the provider, while each new
    // injector from InjectorFactory gets a new one.
    this.applicationListAdapterFactoryProvider = oc.a_2.a(new oc.e_2(injectionModule));
  }

  @Override
  public final void a(Object instance) {
    // Any other instance type throws ClassCastException here.
    ApplicationsFragment typedInstance = (ApplicationsFragment) instance;
    typedInstance.viewModelFactory = (a1_2) component.viewModelFactory.get();
    typedInstance.applicationListAdapterFactory = (ApplicationListAdapterFactory) applicationListAdapterFactoryProvider.get();
    typedInstance.analyticsService = (PreferencesService) component.preferencesProvider.get();
    typedInstance.userInfo = (UserInfo) component.sessionProvider.get();
  }
}
