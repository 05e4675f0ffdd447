package pc;

/** javax.inject.Provider under the name the graph files use. */
public interface a_2<T> extends javax.inject.Provider<T> {}
