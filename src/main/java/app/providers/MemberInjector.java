/*
 * Copies values from an AppComponent's shared providers into the fields of one kind of activity or
 * fragment. The kind is fixed at construction as an index, chosen by which constructor overload is
 * called, and inject() switches on it to cast the object and fill its fields. Every provider read
 * here is memoized in AppComponent, so all screens injected by one component share the same
 * objects. Provider results are cast to the field types at run time.
 */
package app.providers;

import java.util.Objects;

import androidx.lifecycle.ViewModelProvider;

import dagger.android.AndroidInjector;

import app.network.ConnectivityObserver;

import barcode.DataWedgeManager;

import app.hub.PermissionRequester;
import app.hub.CameraHost;
import app.hub.SecureStorage;
import app.hub.TokenRegistrar;
import app.hub.AnalyticsService;
import app.hub.LogoutHandler;
import app.hub.SelectedTab;

import app.login.AuthChecks;

import app.user.FragmentInfo;
import app.user.UserInfo;

import bluetooth.PrinterSession;

import uk.co.alnolia.colleaguehub.main.ApplicationsContainerFragment;
import uk.co.alnolia.colleaguehub.main.BottomNavigationFragment;
import uk.co.alnolia.colleaguehub.main.HubActivity;
import uk.co.alnolia.colleaguehub.main.OnBoardingActivity;
import uk.co.alnolia.colleaguehub.main.WebViewActivity;
import uk.co.alnolia.colleaguehub.main.bluetooth.BluetoothFragment;
import uk.co.alnolia.colleaguehub.main.colleagueprofile.PasswordResetFragment;
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileFragment;
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileMenuFragment;
import uk.co.alnolia.colleaguehub.main.colleagueprofile.SettingsFragment;
import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreNameFragment;
import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreSelectorFragment;
import uk.co.alnolia.colleaguehub.main.colleagueprofile.UserInfoFragment;
import uk.co.alnolia.colleaguehub.main.storeprofile.StoreProfileFragment;

// The single-argument constructors only use their parameter type to pick the screen to inject.
public final class MemberInjector implements AndroidInjector<Object> {
  /**
   * inject reads its provider fields directly, so AppComponent's initialize must already have run.
   */
  public final AppComponent component;

  /**
   * Public and mutable, and read on each inject call: 0 to 12 pick a listed case, while 13 or any
   * other value, negatives included, reaches the WebViewActivity branch.
   */
  public int index;

  /**
   * Gives index 0, the ApplicationsContainerFragment case.
   */
  public MemberInjector(AppComponent component) {
    this(component, 0, 0);
  }

  /**
   * Whatever marker holds, the index is 1, the BluetoothFragment case.
   */
  public MemberInjector(AppComponent component, int marker) {
    this(component, 1, 0);
  }

  /**
   * The only constructor that sets the fields. variant is ignored, and index selects the branch in
   * inject().
   */
  public MemberInjector(AppComponent component, int index, int variant) {
    this.index = index;
    this.component = component;
  }

  public MemberInjector(AppComponent component, HubActivitySubcomponent marker) {
    this(component, 3, 0);
  }

  /**
   * Chosen only when the argument's static type is Object, as with (Object) null; a
   * subcomponent-typed argument picks its own more specific overload.
   */
  public MemberInjector(AppComponent component, Object marker) {
    this(component, 2, 0);
  }

  public MemberInjector(AppComponent component, SettingsFragmentSubcomponent marker) {
    this(component, 8, 0);
  }

  public MemberInjector(AppComponent component, ProfileFragmentSubcomponent marker) {
    this(component, 6, 0);
  }

  public MemberInjector(AppComponent component, StoreProfileFragmentSubcomponent marker) {
    this(component, 10, 0);
  }

  public MemberInjector(AppComponent component, PasswordResetFragmentSubcomponent marker) {
    this(component, 5, 0);
  }

  /**
   * 13 has no case of its own in inject and reaches the default WebViewActivity branch.
   */
  public MemberInjector(AppComponent component, WebViewActivitySubcomponent marker) {
    this(component, 13, 0);
  }

  public MemberInjector(AppComponent component, UserInfoFragmentSubcomponent marker) {
    this(component, 12, 0);
  }

  public MemberInjector(AppComponent component, ProfileMenuFragmentSubcomponent marker) {
    this(component, 7, 0);
  }

  public MemberInjector(AppComponent component, OnBoardingActivitySubcomponent marker) {
    this(component, 4, 0);
  }

  public MemberInjector(AppComponent component, StoreNameFragmentSubcomponent marker) {
    this(component, 9, 0);
  }

  public MemberInjector(AppComponent component, StoreSelectorFragmentSubcomponent marker) {
    this(component, 11, 0);
  }

  @Override
  public final void inject(Object instance) {
    switch (index) {
      case 0: {
        ApplicationsContainerFragment typedInstance = (ApplicationsContainerFragment) instance;
      break;
      }
      case 1: {
        BluetoothFragment typedInstance = (BluetoothFragment) instance;
        // Resolving here builds the shared object on first use, even when the null check below
        // then throws.
        PermissionRequester bluetoothManager = (PermissionRequester) component.bluetoothManagerProvider.get();
        Objects.requireNonNull(typedInstance);
      break;
      }
      case 2: {
        BottomNavigationFragment typedInstance = (BottomNavigationFragment) instance;
        typedInstance.userInfo = (UserInfo) component.sessionProvider.get();
        typedInstance.selectedTab = (SelectedTab) component.lifecycleProvider.get();
        typedInstance.analyticsService = (AnalyticsService) component.preferencesProvider.get();
      break;
      }
      case 3: {
        HubActivity typedInstance = (HubActivity) instance;
        // Each of the eight fields comes from its own memoized provider.
        // notificationRegistrationService is the mainStateProvider result and
        // networkConnectivityObserver is the analyticsProvider result, so changing what those
        // providers return breaks these casts at run time.
        typedInstance.viewModelFactory = (ViewModelProvider.Factory) component.viewModelFactory.get();
        typedInstance.userInfo = (UserInfo) component.sessionProvider.get();
        typedInstance.fragmentInfo = (FragmentInfo) component.fragmentInfoProvider.get();
        typedInstance.notificationRegistrationService = (TokenRegistrar) component.mainStateProvider.get();
        typedInstance.dataWedgeManager = (DataWedgeManager) component.deviceManagerProvider.get();
        typedInstance.authenticationCheck = (AuthChecks) component.navigatorProvider.get();
        typedInstance.analyticsService = (AnalyticsService) component.preferencesProvider.get();
        typedInstance.networkConnectivityObserver = (ConnectivityObserver) component.analyticsProvider.get();
      break;
      }
      case 4: {
        OnBoardingActivity typedInstance = (OnBoardingActivity) instance;
        // Receives the same three objects as the matching HubActivity fields, since both read the
        // same memoized providers.
        typedInstance.viewModelFactory = (ViewModelProvider.Factory) component.viewModelFactory.get();
        typedInstance.fragmentInfo = (FragmentInfo) component.fragmentInfoProvider.get();
        typedInstance.authenticationCheck = (AuthChecks) component.navigatorProvider.get();
      break;
      }
      case 5:
        ((PasswordResetFragment) instance).analyticsService = (AnalyticsService) component.preferencesProvider.get();
      break;
      case 6: {
        ProfileFragment typedInstance = (ProfileFragment) instance;
      break;
      }
      case 7:
        ((ProfileMenuFragment) instance).logoutService = (LogoutHandler) component.profileMenuStateProvider.get();
      break;
      case 8: {
        SettingsFragment typedInstance = (SettingsFragment) instance;
      break;
      }
      case 9:
        ((StoreNameFragment) instance).userInfo = (UserInfo) component.sessionProvider.get();
      break;
      case 10:
        ((StoreProfileFragment) instance).userInfo = (UserInfo) component.sessionProvider.get();
      break;
      case 11: {
        ((StoreSelectorFragment) instance).viewModelFactory = (ViewModelProvider.Factory) component.viewModelFactory.get();
      break;
      }
      case 12:
        ((UserInfoFragment) instance).userInfo = (UserInfo) component.sessionProvider.get();
      break;
      default: {
        WebViewActivity typedInstance = (WebViewActivity) instance;
        typedInstance.viewModelFactory = (ViewModelProvider.Factory) component.viewModelFactory.get();
        UserInfo userInfo = (UserInfo) component.sessionProvider.get();
        typedInstance.authenticationCheck = (AuthChecks) component.navigatorProvider.get();
        typedInstance.permissionRequestService = (PermissionRequester) component.bluetoothManagerProvider.get();
        // The same SecureStorage object that injectApplication stores on the HubApplication, since
        // both read the memoized coreProvider.
        typedInstance.sharedPreferenceService = (SecureStorage) component.coreProvider.get();
        typedInstance.cameraService = (CameraHost) component.fragmentFactoryProvider.get();
        typedInstance.scannerService = (DataWedgeManager) component.deviceManagerProvider.get();
        // Comes from bluetoothServiceProvider, which AppComponent builds from contextHolder,
        // bluetoothManagerProvider and coreProvider; permissionRequestService above is the
        // bluetoothManagerProvider result itself.
        typedInstance.bluetoothService = (PrinterSession) component.bluetoothServiceProvider.get();
        typedInstance.analyticsService = (AnalyticsService) component.preferencesProvider.get();
        typedInstance.networkConnectivityObserver = (ConnectivityObserver) component.analyticsProvider.get();
      break;
      }
    }
  }
}
