/*
 * A shorter name for CameraX's ImageProcessor.Request, the input an image processor receives.
 */
package app.core.util

typealias ProcessRequest = androidx.camera.core.ImageProcessor.Request
