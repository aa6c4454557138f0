/*
 * Serializable request body carrying an index, a token and two more indexes.
 */
package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes each field under its property name.
 */
@Serializable
data class LinkMyRobotRequestPayload(
    val idx: Int,
    val token: String,
    val myIdx: Int,
    val targetIdx: Int
)
