package app.config

/**
 * The app's configuration, made once by the graph and handed to the clients that are built
 * beside it (each client's endpoint is fixed where it is built).
 */
class EnvironmentConfiguration
