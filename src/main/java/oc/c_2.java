package oc;

import dagger.internal.InstanceFactory;

/** InstanceFactory: provides the instance it was made with. */
public final class c_2<T> implements pc.a_2<T> {
  private final javax.inject.Provider<T> factory;

  public c_2(T instance) {
    this.factory = InstanceFactory.create(instance);
  }

  @Override
  public T get() {
    return factory.get();
  }
}
