package app.providers;

import androidx.lifecycle.ViewModelProvider;

import app.connection.ui.th;

import app.hub.AnalyticsService;

import app.user.UserInfo;

import uk.co.alnolia.colleaguehub.main.ApplicationsFragment;

/**
 * Injects an ApplicationsFragment. Unlike MemberInjector, it is handed the th module.
 */
public final class ApplicationsFragmentInjector implements nc.b_2 {
  public final AppComponent component;

  public ApplicationsFragmentInjector(AppComponent component, th injectionModule) {
    this.component = component;
  }

  @Override
  public final void a(Object instance) {
    // Any other instance type throws ClassCastException here.
    ApplicationsFragment typedInstance = (ApplicationsFragment) instance;
    typedInstance.viewModelFactory = (ViewModelProvider.Factory) component.viewModelFactory.get();
    typedInstance.analyticsService = (AnalyticsService) component.preferencesProvider.get();
    typedInstance.userInfo = (UserInfo) component.sessionProvider.get();
  }
}
