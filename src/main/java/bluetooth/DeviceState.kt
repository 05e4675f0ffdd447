package bluetooth

/** Where a device's state came from: the controller, or the colleague. */
enum class DeviceStateActor { Controller, User }

/** A device's state in the printer list. */
enum class DeviceState { Paired, Connected, Disconnected }
