package logging

/** A named logger handed out by a LoggerFactory. */
interface Logger
