package auth.flow

/** What a sharing policy tells the sharing step to do. */
typealias StreamCommand = kotlinx.coroutines.flow.SharingCommand
