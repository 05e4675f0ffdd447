package capability

/** A component that may or may not work on the running platform (see HttpUtil.isSupported). */
interface Capability
