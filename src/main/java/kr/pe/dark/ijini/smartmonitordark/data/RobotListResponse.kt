package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

/**
 * Only payload has a default (null, as in a failure answer); a response missing act, res or error fails to decode.
 */
@Serializable
data class RobotListResponse(
    // API에서 "act"에 작업명이 전송되어 옴.
    val act: String,
    // API에서 res에 성공/실패 여부가 전송되어 옴.
    val res: Boolean,
    // 정상 응답이면 payload에 페이로드가 있음.
    val payload: RobotListPayload? = null,
    // 만약 에러 발생 시 그 에러 내용을 전달함.
    val error: String
)
