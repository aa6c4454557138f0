package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 회원가입 요청 페이로드 (uid, upw, uname)
 */
@Serializable
data class JoinRequestPayload(
    @SerialName("uid") val userId: String,
    @SerialName("upw") val userPw: String,
    @SerialName("uname") val userName: String
)
