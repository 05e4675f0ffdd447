package auth.flow

/** When the sharing step collects its upstream. */
typealias StartPolicy = kotlinx.coroutines.flow.SharingStarted
