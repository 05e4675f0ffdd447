package nc;

import java.util.Map;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;

/** DispatchingAndroidInjector over injector factories keyed by class and by class name. */
public final class c_2 implements b_2 {
  private final DispatchingAndroidInjector<Object> injector;

  @SuppressWarnings({"rawtypes", "unchecked"})
  public c_2(Map classInjectors, Map stringInjectors) {
    this.injector = DispatchingAndroidInjector_Factory.newInstance(classInjectors, stringInjectors);
  }

  @Override
  public void a(Object instance) {
    injector.inject(instance);
  }
}
