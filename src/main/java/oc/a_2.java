package oc;

import dagger.internal.DoubleCheck;

/** a(p) is DoubleCheck.provider(p): the provider's value is made once and kept. */
public final class a_2 {
  public static <T> pc.a_2<T> a(javax.inject.Provider<T> provider) {
    javax.inject.Provider<T> cached = DoubleCheck.provider(provider);
    return cached::get;
  }
}
