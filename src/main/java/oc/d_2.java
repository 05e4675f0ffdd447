package oc;

import java.util.LinkedHashMap;

import dagger.internal.DaggerCollections;

/** Map builder: v(key, provider) adds an entry to d_3, in insertion order. */
public final class d_2 {
  public final LinkedHashMap<Object, javax.inject.Provider<?>> d_3 = DaggerCollections.newLinkedHashMapWithExpectedSize(7);

  public d_2 v(Object key, javax.inject.Provider<?> provider) {
    d_3.put(key, provider);
    return this;
  }
}
