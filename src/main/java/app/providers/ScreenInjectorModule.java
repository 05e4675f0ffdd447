package app.providers;

/** The module of a screen's own injector (ApplicationsFragment, LoginActivity). */
public final class ScreenInjectorModule {}
