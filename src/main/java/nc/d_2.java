package nc;

import dagger.android.AndroidInjector;
import dagger.android.HasAndroidInjector;

/** HasAndroidInjector: a() is the injector screens are injected through. */
public interface d_2 extends HasAndroidInjector {
  b_2 a();

  @Override
  default AndroidInjector<Object> androidInjector() {
    return a();
  }
}
