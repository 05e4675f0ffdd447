package nc;

import dagger.android.AndroidInjector;

/** AndroidInjector: a(instance) injects it. */
public interface b_2 extends AndroidInjector<Object> {
  void a(Object instance);

  @Override
  default void inject(Object instance) {
    a(instance);
  }
}
