package app.connection.ui;

/** The module of a screen's own injector (ApplicationsFragment, LoginActivity). */
public final class th {}
