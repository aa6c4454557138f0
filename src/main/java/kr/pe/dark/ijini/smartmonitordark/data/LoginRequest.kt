package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

/**
 * 로그인 요청 데이터 클래스
 */
@Serializable
data class LoginRequest(
    val act: String = "login",
    val payload: LoginRequestPayload,
)
