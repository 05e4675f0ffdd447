/*
 * Plain holders with no logic: PictureTaker reaches its use case through host.impl, and
 * ImageCaptureImpl's pipeline, when present, carries the request.
 */
package capture

/** Takes pictures for the image-capture use case [host]. */
class PictureTaker(@JvmField val host: Host) {
    class Host(@JvmField val impl: Any)
}

/** The image-capture use case and its pipeline, null until the camera is bound. */
class ImageCaptureImpl(@JvmField val pipeline: Pipeline?) {
    class Pipeline(@JvmField val request: Any)
}
