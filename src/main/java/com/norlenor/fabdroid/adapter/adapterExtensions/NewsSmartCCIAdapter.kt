/*
 * Loads the picture for a Smart CCI news cell into an ImageView with Glide. An empty URL, or one
 * naming a default news image, skips the network load and shows the drawable for the news category
 * instead. A URL that fails to load falls back to the same category drawable through Glide's
 * failure listener. The drawable comes from CategorySmartCCI.getDrawableFor and is checked against
 * -1 before it is used. Exceptions are handed to ExceptionUtils and are not thrown on.
 */
package com.norlenor.fabdroid.adapter.adapterExtensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norlenor.fabdroid.R
import com.norlenor.fabdroid.bean.CategoryExtensions.CategorySmartCCI
import com.norlenor.monsherif.utils.ExceptionUtils

class NewsSmartCCIAdapter {
    companion object {
        fun setCustomImageOnSmartCCINewsCell(imageView: ImageView, urlImage: String, categoryName: String) {
            try {
                // The check for "default-news" ignores case, so such a URL gets the category
                // drawable and is never fetched.
                if (urlImage != "" && !urlImage.contains("default-news", ignoreCase = true)) {
                    Glide.with(imageView).load(urlImage).listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            // Glide does not allow a new load to start from inside a request
                            // callback, so the fallback load is posted to the view's message
                            // queue.
                            imageView.post {
                                try {
                                    if (CategorySmartCCI.getDrawableFor(categoryName) != -1) {
                                        Glide.with(imageView).load(CategorySmartCCI.getDrawableFor(categoryName)).into(imageView)
                                    } else {
                                        Glide.with(imageView).load(R.drawable.no_bg).into(imageView)
                                    }
                                } catch (e2: Exception) {
                                    ExceptionUtils(e2)
                                }
                            }
                            // Returning false leaves Glide to finish its normal failure handling
                            // on the target after the fallback has been queued.
                            return false
                        }

                            // Returning false lets Glide place the loaded drawable into the view
                            // as usual.
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false

                    }).into(imageView)
                } else {
                    println(categoryName)
                    if (CategorySmartCCI.getDrawableFor(categoryName) != -1) {
                        Glide.with(imageView).load(CategorySmartCCI.getDrawableFor(categoryName)).into(imageView)
                    } else {
                        Glide.with(imageView).load(R.drawable.no_bg).into(imageView)
                    }
                }
            } catch (e: Exception) {
                ExceptionUtils(e)
            }
        }
    }
}
