/*
 * Builds the application's dependency graph and hands parts of it to the HubApplication and to
 * each activity or fragment. The constructor wires a chain of providers from a ProviderModule and
 * an Android Context; most are memoized with DoubleCheck, so each gives one shared object per
 * component. injectApplication gives the application a dispatching injector keyed by screen class
 * and one resolved SecureStorage. Screen injection then runs SwitchingProvider, InjectorFactory
 * and MemberInjector or ApplicationsFragmentInjector in turn. Those injectors read this
 * component's public provider fields directly, so the fields are shared state that must be set
 * before any injection.
 */
package app.providers;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

import app.di.ProviderModule;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DaggerCollections;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;

import javax.inject.Provider;

import app.hub.ApplicationsViewModel;
import app.hub.SecureStorage;
import app.hub.PersonalisationViewModel;
import app.hub.TutorialHasViewedViewModel;
import app.hub.TutorialViewModel;
import app.hub.ViewModelFactoryProvider;
import app.hub.ViewModelSwitchingFactory;

import storeprofile.StoreProfileViewModel;
import storeprofile.StoreSearchViewModel;

import bluetooth.BluetoothViewModel;

import uk.co.alnolia.colleaguehub.HubApplication;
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
 * Accepts only a HubApplication in inject, even though it is declared for Object.
 */
public final class AppComponent implements AndroidInjector<Object> {
  /**
   * Declared ahead of the SwitchingProvider fields, so it is already set when they are built;
   * SwitchingProvider.get passes component.self, which is this same object, on to every
   * InjectorFactory.
   */
  public final AppComponent self = this;

  /**
   * These sixteen providers are built in field initializers, before the constructor body runs, and
   * are not memoized, so every get() returns a new InjectorFactory. The number is a
   * SwitchingProvider index, not a screen index: 10 here becomes InjectorFactory index 1, which
   * returns an ApplicationsFragmentInjector.
   */
  public SwitchingProvider
      applicationsFragmentSubcomponentFactoryProvider = new SwitchingProvider(this, 10);

  public SwitchingProvider
      bluetoothFragmentSubcomponentFactoryProvider = new SwitchingProvider(this, 6);

  public SwitchingProvider
      bottomNavigationFragmentSubcomponentFactoryProvider = new SwitchingProvider(this, 0);

  public SwitchingProvider connectivityServiceFactoryProvider =new SwitchingProvider(this, 5);

  public SwitchingProvider hubActivitySubcomponentFactoryProvider=new SwitchingProvider(this, 8);

  public SwitchingProvider loginActivitySubcomponentFactoryProvider  =new SwitchingProvider(this, 7);

  public SwitchingProvider
      onBoardingActivitySubcomponentFactoryProvider = new SwitchingProvider(this, 9);

  public SwitchingProvider
      passwordResetFragmentSubcomponentFactoryProvider = new SwitchingProvider(this, 1);

  public SwitchingProvider profileFragmentSubcomponentFactoryProvider=new SwitchingProvider(this, 2);

  public SwitchingProvider
      profileMenuFragmentSubcomponentFactoryProvider = new SwitchingProvider(this, 3);

  /**
   * SwitchingProvider.get has no case 15, so this one reaches its default branch, which gives
   * InjectorFactory index 10, the SettingsFragment case.
   */
  public SwitchingProvider settingsFragmentSubcomponentFactoryProvider=new SwitchingProvider(this, 15);

  public SwitchingProvider
      storeNameFragmentSubcomponentFactoryProvider = new SwitchingProvider(this, 13);

  public SwitchingProvider
      storeProfileFragmentSubcomponentFactoryProvider = new SwitchingProvider(this, 14);

  public SwitchingProvider
      storeSelectorFragmentSubcomponentFactoryProvider = new SwitchingProvider(this, 4);

  public SwitchingProvider userInfoFragmentSubcomponentFactoryProvider=new SwitchingProvider(this, 12);

  public SwitchingProvider webViewActivitySubcomponentFactoryProvider =new SwitchingProvider(this, 11);

  /**
   * Holds the constructor's Context. This and every Provider field below are assigned only in
   * initialize, so they are null until that has run.
   */
  public Provider contextHolder;

  /**
   * injectApplication and the WebViewActivity branch of MemberInjector both cast its result to
   * SecureStorage; the DoubleCheck wrapper gives both the same instance.
   */
  public Provider coreProvider;

  public Provider sessionProvider;

  /**
   * Its one memoized result is cast to AnalyticsService by each screen injector that fills
   * analyticsService, and several providers built in initialize take it as an input.
   */
  public Provider preferencesProvider;

  public Provider onBoardingPresenterProvider;

  public Provider accountProvider;

  public Provider clientProvider;

  public Provider repositoryProvider;

  public Provider networkProvider;

  public Provider apiServiceProvider;

  public Provider mainStateProvider;

  public Provider profileMenuStateProvider;

  public Provider sessionStoreProvider;

  public Provider profileDataProvider;

  public Provider bluetoothManagerProvider;

  public Provider analyticsProvider;

  public Provider storeServiceProvider;

  public Provider storeRepositoryProvider;

  public ViewModelSwitchingFactory productProvider;

  public Provider applicationsRepositoryProvider;

  public Provider applicationsServiceProvider;

  public PairedDependencyProvider viewModelsProvider;

  public Provider tutorialRepositoryProvider;

  public ViewModelSwitchingFactory workManagerProvider;

  public ViewModelFactoryProvider dispatchProvider;

  public Provider gatewayProvider;

  public DependentServiceFactory personalisationProvider;

  public ViewModelFactoryProvider bindingProvider;

  public Provider bluetoothServiceProvider;

  public ViewModelSwitchingFactory serviceProvider;

  /**
   * HubActivity, OnBoardingActivity, StoreSelectorFragment, WebViewActivity and
   * ApplicationsFragment all receive this same object, cast to ViewModelProvider.Factory.
   */
  public Provider viewModelFactory;

  public Provider fragmentInfoProvider;

  public Provider deviceManagerProvider;

  public Provider navigatorProvider;

  public Provider fragmentFactoryProvider;

  public Provider lifecycleProvider;

  public AppComponent(ProviderModule providerModule, Context instance) {

    initialize(providerModule, instance);

  }

  /**
   * Assigns the providers in dependency order: each constructor call reads fields set on earlier
   * lines, so moving an assignment above one it depends on would pass null into that provider. For
   * example, preferencesProvider takes sessionProvider, and mainStateProvider takes
   * apiServiceProvider, clientProvider and sessionProvider, so both must stay below those
   * assignments.
   */
  private void initialize(final ProviderModule providerModule, final Context instance) {
    // Fails before any provider field is assigned when the Context is null.
    if (instance == null) {
      throw new NullPointerException("instance cannot be null");
    }

    // InstanceFactory returns the same Context on every get(), so it is not wrapped in
    // DoubleCheck.
    this.contextHolder = InstanceFactory.create(instance);

    // DoubleCheck.provider memoizes: the first get() asks the wrapped provider for the value, and
    // every later get() returns that same object, so each wrapped field stands for one shared
    // instance per component.
    this.coreProvider = DoubleCheck.provider(new SingleDependencyProvider(providerModule, contextHolder, 3));

    this.sessionProvider = DoubleCheck.provider(new ModuleProvider(providerModule, 4));

    this.preferencesProvider = DoubleCheck.provider(new SingleDependencyProvider(providerModule, sessionProvider, 0));

    this.onBoardingPresenterProvider = DoubleCheck.provider(new DependentServiceFactory(providerModule, coreProvider, contextHolder, preferencesProvider, 1));

    this.accountProvider = DoubleCheck.provider(new PairedDependencyProvider(providerModule, coreProvider, preferencesProvider, 1));

    this.clientProvider = DoubleCheck.provider(new SingleDependencyProvider(providerModule, contextHolder, 4));

    this.repositoryProvider = DoubleCheck.provider(new SingleDependencyProvider(providerModule, clientProvider, 5));

    this.networkProvider = DoubleCheck.provider(new ModuleProvider(providerModule, 2));

    this.apiServiceProvider = DoubleCheck.provider(new PairedDependencyProvider(providerModule, networkProvider, repositoryProvider, 0));

    this.mainStateProvider = DoubleCheck.provider(new DependentServiceFactory(providerModule, apiServiceProvider, clientProvider, sessionProvider, 3));

    this.profileMenuStateProvider = DoubleCheck.provider(new NotificationProvider(providerModule, coreProvider, accountProvider, repositoryProvider, mainStateProvider));

    this.sessionStoreProvider = DoubleCheck.provider(new SingleDependencyProvider(providerModule, accountProvider, 1));

    this.profileDataProvider = DoubleCheck.provider(new PairedDependencyProvider(providerModule, apiServiceProvider, clientProvider, 5));

    // A local rather than a field: only bluetoothManagerProvider on the next line takes it, and no
    // screen injector reads it.
    Provider bluetoothAdapterProvider = DoubleCheck.provider(new SingleDependencyProvider(providerModule, contextHolder, 7));

    this.bluetoothManagerProvider = DoubleCheck.provider(new PairedDependencyProvider(providerModule, contextHolder, bluetoothAdapterProvider, 2));

    this.analyticsProvider = DoubleCheck.provider(new SingleDependencyProvider(providerModule, contextHolder, 6));

    this.storeServiceProvider = DoubleCheck.provider(new SingleDependencyProvider(providerModule, networkProvider, 8));

    this.storeRepositoryProvider = DoubleCheck.provider(new PairedDependencyProvider(providerModule, apiServiceProvider, clientProvider, 9));

    // Unlike the providers above, this is not passed through DoubleCheck.provider. It and the other view-model
    // providers up to serviceProvider go into the map built below.
    this.productProvider = new ViewModelSwitchingFactory(storeServiceProvider, storeRepositoryProvider, 2);

    this.applicationsRepositoryProvider = DoubleCheck.provider(new DependentServiceFactory(providerModule, apiServiceProvider, clientProvider, sessionProvider, 0));

    this.applicationsServiceProvider = DoubleCheck.provider(new PairedDependencyProvider(providerModule, apiServiceProvider, clientProvider, 8));

    // Also a local; its only reader is viewModelsProvider below.
    Provider applicationsCacheProvider = DoubleCheck.provider(new PairedDependencyProvider(providerModule, apiServiceProvider, clientProvider, 7));

    // Built without the module and without DoubleCheck, and placed in the view-model map as it is.
    this.viewModelsProvider = new PairedDependencyProvider(applicationsRepositoryProvider, applicationsServiceProvider, applicationsCacheProvider);

    this.tutorialRepositoryProvider = DoubleCheck.provider(new PairedDependencyProvider(providerModule, apiServiceProvider, clientProvider, 10));

    Provider tutorialServiceProvider = DoubleCheck.provider(new PairedDependencyProvider(providerModule, apiServiceProvider, clientProvider, 4));

    this.workManagerProvider = new ViewModelSwitchingFactory(tutorialRepositoryProvider, tutorialServiceProvider, 0);

    this.dispatchProvider = new ViewModelFactoryProvider(tutorialRepositoryProvider, 0);

    this.gatewayProvider = DoubleCheck.provider(new PairedDependencyProvider(providerModule, apiServiceProvider, clientProvider, 6));

    Provider personalisationServiceProvider = DoubleCheck.provider(new PairedDependencyProvider(providerModule, apiServiceProvider, clientProvider, 3));

    // Takes storeRepositoryProvider and preferencesProvider from much earlier, as well as the two
    // providers just above, so it must stay below all four.
    this.personalisationProvider = new DependentServiceFactory(gatewayProvider, preferencesProvider, personalisationServiceProvider, storeRepositoryProvider);

    this.bindingProvider = new ViewModelFactoryProvider(storeServiceProvider, 2);

    this.bluetoothServiceProvider = DoubleCheck.provider(new DependentServiceFactory(providerModule, contextHolder, bluetoothManagerProvider, coreProvider, 2));

    this.serviceProvider = new ViewModelSwitchingFactory(bluetoothServiceProvider, preferencesProvider, 1);

    // The expected size of 7 matches the seven put calls below; each key is a view-model class and
    // each value the provider registered for it.
    MapProviderFactory.Builder<Object, Object> viewModelMapBuilder = MapProviderFactory.builder(7);
    viewModelMapBuilder.put(StoreProfileViewModel.class, productProvider);
    viewModelMapBuilder.put(ApplicationsViewModel.class, viewModelsProvider);
    viewModelMapBuilder.put(TutorialViewModel.class, workManagerProvider);
    viewModelMapBuilder.put(TutorialHasViewedViewModel.class, dispatchProvider);
    viewModelMapBuilder.put(PersonalisationViewModel.class, personalisationProvider);
    viewModelMapBuilder.put(StoreSearchViewModel.class, bindingProvider);
    viewModelMapBuilder.put(BluetoothViewModel.class, serviceProvider);
    // A LinkedHashMap keeps the seven entries in insertion order.
    MapProviderFactory<Object, Object> viewModelMap = viewModelMapBuilder.build();

    // Memoized, so every screen that reads viewModelFactory gets one shared object built around
    // this map.
    this.viewModelFactory = DoubleCheck.provider(new ViewModelFactoryProvider(viewModelMap, 1));

    this.fragmentInfoProvider = DoubleCheck.provider(new ModuleProvider(providerModule, 1));

    this.deviceManagerProvider = DoubleCheck.provider(new ModuleProvider(providerModule, 0));

    // Takes five earlier providers and must follow all of them; HubActivity, OnBoardingActivity
    // and WebViewActivity receive its result cast to AuthChecks.
    this.navigatorProvider = DoubleCheck.provider(new AuthManagerProvider(providerModule, repositoryProvider, onBoardingPresenterProvider, sessionStoreProvider, coreProvider, preferencesProvider));

    this.fragmentFactoryProvider = DoubleCheck.provider(new SingleDependencyProvider(providerModule, contextHolder, 2));

    this.lifecycleProvider = DoubleCheck.provider(new ModuleProvider(providerModule, 3));

  }



  /**
   * Any object other than a HubApplication makes the cast throw ClassCastException; null passes
   * the cast and only fails when injectApplication writes the first field.
   */
  @Override
  public final void inject(Object instance) {

    injectApplication((HubApplication) instance);
  }

  /**
   * Builds the class-to-factory map anew on each call. When the resulting dispatching injector is
   * later asked to inject an object, dagger.android finds the entry for its class, calls get() on
   * that SwitchingProvider, passes the object to the factory's create and calls inject on the
   * injector returned. A HubActivity, for example, goes through SwitchingProvider 8,
   * InjectorFactory index 4 and MemberInjector index 3.
   */
  public final void injectApplication(HubApplication instance) {
    // Sized for the sixteen entries below, so filling it does not resize it.
    Map injectorFactories = DaggerCollections.newLinkedHashMapWithExpectedSize(16);
    injectorFactories.put(LoginActivity.class, loginActivitySubcomponentFactoryProvider);
    injectorFactories.put(HubActivity.class, hubActivitySubcomponentFactoryProvider);
    injectorFactories.put(OnBoardingActivity.class, onBoardingActivitySubcomponentFactoryProvider);
    injectorFactories.put(ApplicationsFragment.class, applicationsFragmentSubcomponentFactoryProvider);
    injectorFactories.put(WebViewActivity.class, webViewActivitySubcomponentFactoryProvider);
    injectorFactories.put(UserInfoFragment.class, userInfoFragmentSubcomponentFactoryProvider);
    injectorFactories.put(StoreNameFragment.class, storeNameFragmentSubcomponentFactoryProvider);
    injectorFactories.put(StoreProfileFragment.class, storeProfileFragmentSubcomponentFactoryProvider);
    injectorFactories.put(SettingsFragment.class, settingsFragmentSubcomponentFactoryProvider);
    injectorFactories.put(BottomNavigationFragment.class, bottomNavigationFragmentSubcomponentFactoryProvider);
    injectorFactories.put(PasswordResetFragment.class, passwordResetFragmentSubcomponentFactoryProvider);
    injectorFactories.put(ProfileFragment.class, profileFragmentSubcomponentFactoryProvider);
    injectorFactories.put(ProfileMenuFragment.class, profileMenuFragmentSubcomponentFactoryProvider);
    injectorFactories.put(StoreSelectorFragment.class, storeSelectorFragmentSubcomponentFactoryProvider);
    // ApplicationsContainerFragment is served by SwitchingProvider 5, which gives InjectorFactory
    // index 0 and MemberInjector index 0.
    injectorFactories.put(ApplicationsContainerFragment.class, connectivityServiceFactoryProvider);
    injectorFactories.put(BluetoothFragment.class, bluetoothFragmentSubcomponentFactoryProvider);
    // After sixteen puts the map is never empty here, so the read-only wrapper is always the one
    // taken.
    Map classInjectors = injectorFactories.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(injectorFactories);
    // No injector is registered by class-name string.
    Map stringInjectors = Collections.emptyMap();
    // Each call replaces the application's dispatcher with a new one built from these maps.
    instance.dispatchingAndroidInjector = DispatchingAndroidInjector_Factory.newInstance(classInjectors, stringInjectors);
    // coreProvider is resolved here, during injection. Its result must be a SecureStorage
    // or the cast throws.
    instance.sharedPreferenceService = (SecureStorage) coreProvider.get();
  }
}
