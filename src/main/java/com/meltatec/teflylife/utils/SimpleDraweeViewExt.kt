/*
 * Extension functions that load images into Fresco SimpleDraweeViews by building an ImageRequest
 * and installing a new controller that reuses the old one. Most paths downscale to a square of
 * AppConfig.itemSize, loadNashImage chooses which source of a NashImage to show, and the plain
 * top-level functions at the end forward to the extensions for callers that pass the view as an
 * argument.
 */
package com.meltatec.teflylife.utils

import android.graphics.drawable.Animatable
import android.net.Uri
import android.text.TextUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.*
import java.io.File
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.image.ImageInfo

fun SimpleDraweeView.loadFile(file: File) {
  // A missing file leaves the view unchanged.
  if (file.exists()) {
    loadResized(Uri.fromFile(file), AppConfig.itemSize, AppConfig.itemSize)
  }
}

fun SimpleDraweeView.loadResized(uri: Uri, width: Int, height: Int) {
  val requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
  // ResizeOptions makes Fresco decode a downsampled bitmap near width by height instead of the
  // full-size image.
  requestBuilder.setResizeOptions(ResizeOptions(width, height))
  val imageRequest = requestBuilder.build()
  val controllerBuilder = Fresco.newDraweeControllerBuilder()
  // Passing the old controller lets Fresco reuse it rather than allocate a new one.
  controllerBuilder.setOldController(getController())
  controllerBuilder.setImageRequest(imageRequest)
  setController(controllerBuilder.build())
}

@Suppress("unused")
fun SimpleDraweeView.loadResizedWithDecoder(uri: Uri, width: Int, height: Int) {
  val requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
  // This blurs instead of resizing: the two Ints go to the blur postprocessor's constructor, which
  // Fresco treats as iteration count and blur radius.
  requestBuilder.setPostprocessor(IterativeBoxBlurPostProcessor(width, height))
  val imageRequest = requestBuilder.build()
  val controllerBuilder = Fresco.newDraweeControllerBuilder()
  controllerBuilder.setOldController(getController())
  controllerBuilder.setImageRequest(imageRequest)
  setController(controllerBuilder.build())
}


fun  SimpleDraweeView.loadNashImage(image: NashImage) {
  // When no branch matches, the view keeps whatever image it already had.
  when {
    // Branches are tried in order: a set thumbnail path wins without an existence check, while the
    // full local file is used only if it exists and is downscaled.
    !TextUtils.isEmpty(image.localThumbnailPath) -> setImageURI(Uri.fromFile(File(image.localThumbnailPath)))
    !TextUtils.isEmpty(image.localPath) && File(image.localPath).exists() -> loadResized(Uri.fromFile(File(image.localPath)), AppConfig.itemSize,AppConfig.itemSize)
    image.thumb?.isNotEmpty() ?: false -> setImageURI(image.thumb)
    // Both URL branches end in loadResized at itemSize, so width and height only decide which
    // branch is taken.
    !TextUtils.isEmpty(image.imageUrl) && image.width > 0 && image.height > 0 -> loadUrl(image.imageUrl!!)
    !TextUtils.isEmpty(image.imageUrl )-> loadResized(Uri.parse(image.imageUrl), AppConfig.itemSize,AppConfig.itemSize)
    else -> {
    }
  }
}

fun SimpleDraweeView.loadUrl(imageUrl: String) {
  if (TextUtils.isEmpty(imageUrl)) return

  loadResized(Uri.parse(imageUrl), AppConfig.itemSize, AppConfig.itemSize)
}

fun SimpleDraweeView.loadUri(uri: Uri) {
  val requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
  // With the disk cache skipped and no resize options set, the image decodes at full size and its
  // bytes are not kept on disk.
  requestBuilder.disableDiskCache()
  val imageRequest = requestBuilder.build()
  val controllerBuilder = Fresco.newDraweeControllerBuilder()
  controllerBuilder.setOldController(controller)
  controllerBuilder.setImageRequest(imageRequest)
  controller = controllerBuilder.build()
}


fun SimpleDraweeView.loadUriWithAspectRatio(uri: Uri) {
  val controllerBuilder = Fresco.newDraweeControllerBuilder()
  controllerBuilder.setImageRequest(ImageRequest.fromUri(uri))
  controllerBuilder.setCallerContext(context)
  controllerBuilder.setOldController(getController())
  // Match the view's aspect ratio to the loaded image
  controllerBuilder.setControllerListener(object : BaseControllerListener<ImageInfo>() {
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
          super.onFinalImageSet(id, imageInfo, animatable)
          if (imageInfo != null) {
            // Example: a 1200 by 800 image sets aspectRatio to 1.5.
            aspectRatio = (imageInfo.getWidth().toFloat() / imageInfo.getHeight().toFloat())
          }
        }

        // Updating on intermediate images too keeps the ratio correct while a progressive image is
        // still loading.
        override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
          super.onIntermediateImageSet(id, imageInfo)
          if (imageInfo != null) {
            aspectRatio = (imageInfo.getWidth().toFloat() / imageInfo.getHeight().toFloat())
          }
        }
      })
  setController(controllerBuilder.build())
}

/**
 * Each extension compiles to a static method that takes the view first, so these wrappers with the
 * same signature need distinct JvmNames to avoid a clash.
 */
@JvmName("loadNashImageOf")
fun loadNashImage(view: SimpleDraweeView, image: NashImage) = view.loadNashImage(image)

@JvmName("loadUrlOf")
fun loadUrl(view: SimpleDraweeView, imageUrl: String) = view.loadUrl(imageUrl)

@JvmName("loadUriOf")
fun loadUri(view: SimpleDraweeView, uri: Uri) = view.loadUri(uri)

@JvmName("loadUriWithAspectRatioOf")
fun loadUriWithAspectRatio(view: SimpleDraweeView, uri: Uri) = view.loadUriWithAspectRatio(uri)
