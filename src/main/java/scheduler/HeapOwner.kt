package scheduler

/** The heap a HeapNode sits in. */
typealias HeapOwner = app.concurrent.BinaryHeap
