package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

/**
 * 로봇 등록 요청 DTO
 */
@Serializable
data class LinkMyRobotRequest(
    val act: String = "link_robot_to_me",
    val payload: LinkMyRobotRequestPayload
)
