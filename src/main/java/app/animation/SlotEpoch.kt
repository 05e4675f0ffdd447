package app.animation

/** The epoch of a composer's slot reader (DeferredAction kind 1 swaps it in for one call). */
class SlotEpoch
