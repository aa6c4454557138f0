/*
 * Serializable request with act defaulting to "get_my_robotlist" that wraps a
 * GetRobotListRequestPayload.
 */
package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

@Serializable
data class GetRobotListRequest (
    val act: String = "get_my_robotlist",
    val payload: GetRobotListRequestPayload
)
