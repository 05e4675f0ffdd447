/*
 * Fills an ApplicationsFragment's three injected fields from the shared providers of the
 * AppComponent it is given; InjectorFactory builds a new one for each ApplicationsFragment it is
 * asked about.
 */
package app.providers;

import androidx.lifecycle.ViewModelProvider;

import dagger.android.AndroidInjector;

import app.hub.AnalyticsService;

import app.user.UserInfo;

import uk.co.alnolia.colleaguehub.main.ApplicationsFragment;

/**
 * Injects an ApplicationsFragment. Unlike MemberInjector, it is handed the ScreenInjectorModule.
 */
public final class ApplicationsFragmentInjector implements AndroidInjector<Object> {
  public final AppComponent component;

  public ApplicationsFragmentInjector(AppComponent component, ScreenInjectorModule injectionModule) {
    this.component = component;
  }

  @Override
  public final void inject(Object instance) {
    // Any other type throws ClassCastException; null passes the cast, so the first provider is
    // resolved before the field write throws NullPointerException.
    ApplicationsFragment typedInstance = (ApplicationsFragment) instance;
    typedInstance.viewModelFactory = (ViewModelProvider.Factory) component.viewModelFactory.get();
    typedInstance.analyticsService = (AnalyticsService) component.preferencesProvider.get();
    typedInstance.userInfo = (UserInfo) component.sessionProvider.get();
  }
}
