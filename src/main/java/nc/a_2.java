package nc;

import dagger.android.AndroidInjector;

/** AndroidInjector.Factory: a(instance) makes the injector for it. */
public interface a_2 extends AndroidInjector.Factory<Object> {
  b_2 a(Object instance);

  @Override
  default AndroidInjector<Object> create(Object instance) {
    return a(instance);
  }
}
