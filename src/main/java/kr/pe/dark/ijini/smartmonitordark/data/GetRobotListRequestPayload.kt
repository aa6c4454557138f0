/*
 * Serializable payload for GetRobotListRequest that holds an idx integer and a token string.
 */
package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

@Serializable
data class GetRobotListRequestPayload (
    val idx: Int,
    val token: String
)
