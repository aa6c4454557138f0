package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

/**
 * 회원가입 요청 DTO
 * {
 *   "act": "join",
 *   "payload": { ... }
 * }
 */
@Serializable
data class JoinRequest(
    val act: String = "join",
    val payload: JoinRequestPayload
)
