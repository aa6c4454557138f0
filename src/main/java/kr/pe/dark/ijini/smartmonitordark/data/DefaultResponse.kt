/*
 * Serializable reply holding an act name, a res flag and error text.
 */
package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

@Serializable
data class DefaultResponse (
    val act: String,
    val res: Boolean,
    val error: String
)
