package callbacks

/**
 * Opens a tapped application: (id, url, external, capabilities) (FontOrLinkHandler kind 1).
 */
typealias UrlLauncher = (Any?, Any?, Any?, Any?) -> Any
