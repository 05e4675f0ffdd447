package preview

import androidx.camera.core.SurfaceRequest

/** The preview's texture view and the surface request it answers. */
class TextureViewImpl(@JvmField var surfaceRequest: SurfaceRequest)
