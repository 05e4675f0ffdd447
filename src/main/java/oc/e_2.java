package oc;

import java.util.LinkedHashMap;
import java.util.Map;

import dagger.internal.MapProviderFactory;

/** MapProviderFactory over the given entries: provides the map of key to provider. */
public final class e_2 implements pc.a_2<Map<Object, dagger.internal.Provider<Object>>> {
  private final MapProviderFactory<Object, Object> factory;

  public e_2(LinkedHashMap<Object, javax.inject.Provider<Object>> entries) {
    MapProviderFactory.Builder<Object, Object> builder = MapProviderFactory.builder(entries.size());
    for (Map.Entry<Object, javax.inject.Provider<Object>> entry : entries.entrySet()) {
      builder.put(entry.getKey(), entry.getValue());
    }
    this.factory = builder.build();
  }

  @Override
  public Map<Object, dagger.internal.Provider<Object>> get() {
    return factory.get();
  }
}
