/*
 * Serializable request body pairing idx and token with a cid, with linkType defaulted.
 */
package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateUID4CIDRequestPayload(
    val idx: Int,
    val token: String,
    val cid: Int,
    val linkType: String = "SmarMonitor",
)
