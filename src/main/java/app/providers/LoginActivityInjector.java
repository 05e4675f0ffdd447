/*
 * Fills a LoginActivity's injected fields from the AppComponent's providers. Each inject call
 * makes one new LoginController from the activity and eight provider values, sets it as both
 * presenter and login repository, then sets three services directly. Every value is cast to the
 * type of the field or parameter it fills, so a provider yielding another type throws
 * ClassCastException during inject.
 */
package app.providers;

import dagger.android.AndroidInjector;

import app.hub.AnalyticsService;
import app.hub.EncryptedPreferences;
import app.hub.LogoutHandler;
import app.hub.PermissionRequestService;
import app.hub.SecureStorage;

import app.login.AutoLogoutTimer;
import app.login.LoginController;
import app.login.MsalAccountManager;
import app.login.UserFetcher;

import app.network.NetworkMonitor;

import app.user.UserInfo;

import biometric.auth.AuthChecker;

import uk.co.alnolia.colleaguehub.authorisation.LoginActivity;

/**
 * Injects a LoginActivity. Its presenter is a new LoginController made for that activity, which
 * also serves as the activity's login data repository.
 */
public final class LoginActivityInjector implements AndroidInjector<Object> {
  public final AppComponent component;

  public final LoginActivity activity;

  public LoginActivityInjector(AppComponent component, ScreenInjectorModule injectionModule, LoginActivity activity) {
    this.component = component;
    this.activity = activity;
  }

  @Override
  public final void inject(Object instance) {
    // Throws ClassCastException if inject is given anything other than a LoginActivity.
    LoginActivity typedInstance = (LoginActivity) instance;
    // The controller gets the activity passed to the constructor, not typedInstance; the two are
    // the same object only when inject is called with that activity.
    LoginController controller = new LoginController(
        activity,
        (UserInfo) component.sessionProvider.get(),
        (AutoLogoutTimer) component.onBoardingPresenterProvider.get(),
        (LogoutHandler) component.profileMenuStateProvider.get(),
        (AuthChecker) component.sessionStoreProvider.get(),
        (EncryptedPreferences) component.coreProvider.get(),
        (MsalAccountManager) component.repositoryProvider.get(),
        (AnalyticsService) component.preferencesProvider.get(),
        (UserFetcher) component.profileDataProvider.get());
    typedInstance.presenter = controller;
    typedInstance.loginRepository = controller;
    // coreProvider is read twice, once as EncryptedPreferences for the controller and here as
    // SecureStorage; whether both receive one instance depends on that provider.
    typedInstance.sharedPreferenceService = (SecureStorage) component.coreProvider.get();
    typedInstance.permissionRequestService = (PermissionRequestService) component.bluetoothManagerProvider.get();
    typedInstance.networkConnectivityObserver = (NetworkMonitor) component.analyticsProvider.get();
  }
}
