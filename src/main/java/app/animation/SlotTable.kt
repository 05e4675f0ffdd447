package app.animation

/** The slot table a composer reads while it re-runs content (DeferredAction kind 1). */
class SlotTable
