/*
 * Supplies, on each request, a new InjectorFactory for the screen its index stands for;
 * AppComponent holds sixteen of these, with indices 0 to 15, and registers them by screen class
 * with the dispatching injector.
 */
package app.providers;

import javax.inject.Provider;

public final class SwitchingProvider implements Provider {
  public final AppComponent component;

  public final int index;

  public SwitchingProvider(AppComponent component, int index) {
    this.component = component;
    this.index = index;
  }

  @Override
  public final Object get() {
    switch (index) {
      case 0:
      return new InjectorFactory(component.self, 3, 0);

      case 1:
      return new InjectorFactory(component.self, 7, 0);

      case 2:
      return new InjectorFactory(component.self, 8, 0);

      case 3:
      return new InjectorFactory(component.self, 9, 0);

      case 4:
      return new InjectorFactory(component.self, 13, 0);

      case 5:
      return new InjectorFactory(component.self, 0, 0);

      case 6:
      return new InjectorFactory(component.self, 2, 0);

      case 7:
      return new InjectorFactory(component.self, 5, 0);

      case 8:
      return new InjectorFactory(component.self, 4, 0);

      case 9:
      return new InjectorFactory(component.self, 6, 0);

      case 10:
      return new InjectorFactory(component.self, 1, 0);

      case 11:
      return new InjectorFactory(component.self, 15, 0);

      case 12:
      return new InjectorFactory(component.self, 14, 0);

      case 13:
      return new InjectorFactory(component.self, 11, 0);

      case 14:
      return new InjectorFactory(component.self, 12, 0);

      // Covers 15, the highest index AppComponent uses.
      default:
      return new InjectorFactory(component.self, 10, 0);

      }
    }
  }
