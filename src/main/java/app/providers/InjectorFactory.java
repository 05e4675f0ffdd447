/*
 * Turns a screen index into an injector for one activity or fragment. SwitchingProvider builds it
 * with that index. create(), which dagger.android calls with the object to inject, checks the
 * object against the class the index stands for and returns a MemberInjector,
 * ApplicationsFragmentInjector or LoginActivityInjector. MemberInjector numbers screens
 * differently, so create() translates the index by choosing a constructor overload; index 11, for
 * example, checks for a StoreNameFragment and returns a MemberInjector with index 9.
 */
package app.providers;

import java.util.Objects;

import dagger.android.AndroidInjector;

import uk.co.alnolia.colleaguehub.authorisation.LoginActivity;
import uk.co.alnolia.colleaguehub.main.ApplicationsContainerFragment;
import uk.co.alnolia.colleaguehub.main.ApplicationsFragment;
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

/**
 * Per-screen injector factory. create() checks that the instance matches the screen for index and
 * returns a new injector for it.
 */
public final class InjectorFactory implements AndroidInjector.Factory<Object> {
  /**
   * Passed unchanged to every injector create() returns, so all of them read the same provider
   * fields.
   */
  public final AppComponent component;

  /**
   * Public and mutable. It is read on every create() call, so changing it retargets the factory.
   */
  public int index;

  /**
   * Keeps the index as given. Here an index outside 0..14 reaches the default branch of create()
   * (WebViewActivity), whereas the three-argument constructor maps it to 0
   * (ApplicationsContainerFragment).
   */
  public InjectorFactory(AppComponent component, int index) {
    this.index = index;
    this.component = component;
  }

  /**
   * Delegation first stores index as given, then the switch below rewrites it. So 15 survives and
   * create() sends it to the default WebViewActivity branch, while 16 or -1 become 0 and select
   * ApplicationsContainerFragment.
   */
  public InjectorFactory(AppComponent component, int index, int variant) {
    this(component, index);
    // Indices outside 1..15 fall back to 0.
    switch (index) {
      case 1:  this.index = 1; break;
      case 2:  this.index = 2; break;
      case 3:  this.index = 3; break;
      case 4:  this.index = 4; break;
      case 5:  this.index = 5; break;
      case 6:  this.index = 6; break;
      case 7:  this.index = 7; break;
      case 8:  this.index = 8; break;
      case 9:  this.index = 9; break;
      case 10:  this.index = 10; break;
      case 11:  this.index = 11; break;
      case 12:  this.index = 12; break;
      case 13:  this.index = 13; break;
      case 14:  this.index = 14; break;
      case 15:  this.index = 15; break;

      // 0 itself lands here too, with the same result.
      default: this.index = 0; break;
    }
  }

  @Override
  public final AndroidInjector<Object> create(Object instance) {
    switch (index) {
      case 0:
        Objects.requireNonNull((ApplicationsContainerFragment) instance);
        // The one-argument MemberInjector constructor gives index 0, the
        // ApplicationsContainerFragment case of inject.
        return new MemberInjector(component);
      case 1:
        Objects.requireNonNull((ApplicationsFragment) instance);
        // Each call creates a new ScreenInjectorModule.
        return new ApplicationsFragmentInjector(component, new ScreenInjectorModule());
      case 2:
        Objects.requireNonNull((BluetoothFragment) instance);
        // The int literal selects MemberInjector's int overload (index 1). The typed null casts
        // below select the other overloads in the same way; for example, (HubActivitySubcomponent) null gives index 3.
        return new MemberInjector(component, 0);
      case 3:
        Objects.requireNonNull((BottomNavigationFragment) instance);
        // Casting null to Object picks the Object overload, which gives MemberInjector index 2,
        // the BottomNavigationFragment case.
        return new MemberInjector(component, (Object) null);
      case 4:
        Objects.requireNonNull((HubActivity) instance);
        return new MemberInjector(component, (HubActivitySubcomponent) null);
      case 5:
        LoginActivity activity = (LoginActivity) instance;
        Objects.requireNonNull(activity);
        // Unlike the other branches, this one passes the activity itself along with a fresh
        // ScreenInjectorModule.
        return new LoginActivityInjector(component, new ScreenInjectorModule(), activity);
      case 6:
        Objects.requireNonNull((OnBoardingActivity) instance);
        return new MemberInjector(component, (OnBoardingActivitySubcomponent) null);
      case 7:
        Objects.requireNonNull((PasswordResetFragment) instance);
        return new MemberInjector(component, (PasswordResetFragmentSubcomponent) null);
      case 8:
        Objects.requireNonNull((ProfileFragment) instance);
        return new MemberInjector(component, (ProfileFragmentSubcomponent) null);
      case 9:
        Objects.requireNonNull((ProfileMenuFragment) instance);
        return new MemberInjector(component, (ProfileMenuFragmentSubcomponent) null);
      case 10:
        Objects.requireNonNull((SettingsFragment) instance);
        return new MemberInjector(component, (SettingsFragmentSubcomponent) null);
      case 11:
        Objects.requireNonNull((StoreNameFragment) instance);
        return new MemberInjector(component, (StoreNameFragmentSubcomponent) null);
      case 12:
        Objects.requireNonNull((StoreProfileFragment) instance);
        return new MemberInjector(component, (StoreProfileFragmentSubcomponent) null);
      case 13:
        Objects.requireNonNull((StoreSelectorFragment) instance);
        return new MemberInjector(component, (StoreSelectorFragmentSubcomponent) null);
      case 14:
        Objects.requireNonNull((UserInfoFragment) instance);
        return new MemberInjector(component, (UserInfoFragmentSubcomponent) null);
      // Reached for 15 and for any value outside 0..14; this overload gives MemberInjector index
      // 13, which that class also handles in its default branch.
      default:
        Objects.requireNonNull((WebViewActivity) instance);
        return new MemberInjector(component, (WebViewActivitySubcomponent) null);
    }
  }

}
