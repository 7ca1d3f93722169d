/*
 * Caches any Serializable value in a file named by its key in the app cache directory. get returns
 * null when no file exists; otherwise the caller casts the result. Each getInstance call makes a
 * new object over the same directory.
 */
package com.symetra.app.utils

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class DiskCache private constructor(private val dir: File) {

    fun put(key: String, value: Any) = ObjectOutputStream(File(dir, key).outputStream()).use { it.writeObject(value) }

    fun get(key: String): Any? =
        File(dir, key).takeIf { it.exists() }?.let { file -> ObjectInputStream(file.inputStream()).use { it.readObject() } }

    companion object {
        fun getInstance(context: Context) = DiskCache(context.cacheDir)
    }
}
