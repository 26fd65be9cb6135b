/*
 * Shorthands that pass straight through to UiUtils.bold and UiUtils.fromHtml.
 */
package com.ixlevik.air.util

import android.text.Spanned

fun bold(text: String): String = UiUtils.bold(text)

fun String.fromHtml(): Spanned = UiUtils.fromHtml(this)
