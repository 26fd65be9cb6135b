/*
 * Extension form of the shared email check, passing the receiver string to
 * ValidationKt.isValidEmail.
 */
package com.ixlevik.air.utils.helpers

import com.ixlevik.air.util2.ValidationKt

fun String.isValidEmail(): Boolean = ValidationKt.isValidEmail(this)
