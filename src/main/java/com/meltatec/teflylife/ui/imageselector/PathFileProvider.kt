/*
 * Builds a File from the stored path each time it is invoked as a function.
 */
package com.meltatec.teflylife.ui.imageselector

import java.io.File

internal class PathFileProvider(private val path: String) : () -> File {

    override fun invoke(): File = File(path)
}
