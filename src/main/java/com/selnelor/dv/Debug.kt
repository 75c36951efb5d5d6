/*
 * Writes a string to a file path, writing empty text for null.
 */
package com.selnelor.dv

import java.io.File

fun save(path: String, content: String?) {
    File(path).writeText(content ?: "")
}
