package app.core.util;

/** Marker type: only its static type picks MemberInjector's HubActivity constructor. */
public final class x_2 {}
