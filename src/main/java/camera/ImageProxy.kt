package camera

typealias ImageProxy = androidx.camera.core.ImageProxy
