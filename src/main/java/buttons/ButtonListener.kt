package buttons

/** Listens to the buttons of a toggle group. */
interface ButtonListener
