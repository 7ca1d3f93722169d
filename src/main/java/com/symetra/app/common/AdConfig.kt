/*
 * Numeric ad types; AD_BANNER carries the value 1.
 */
package com.symetra.app.common

enum class AdConfig(val value: Int) {
    AD_BANNER(1)
}
