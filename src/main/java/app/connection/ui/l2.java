package app.connection.ui;

import java.util.LinkedHashMap;

import dagger.internal.DaggerCollections;

public final class l2 {
  /** An empty LinkedHashMap sized for the given number of entries. */
  public static <K, V> LinkedHashMap<K, V> h(int expectedSize) {
    return DaggerCollections.newLinkedHashMapWithExpectedSize(expectedSize);
  }
}
