/*
 * Returns the MD5 of the text's UTF-8 bytes as 32 lowercase hex characters.
 */
package com.symetra.baselib.utils

import java.security.MessageDigest

object MD5Encrypt {

    fun encode(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
