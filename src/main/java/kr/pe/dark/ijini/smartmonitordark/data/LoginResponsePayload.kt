package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

/**
 * No defaults, so every field must appear in the login response's payload.
 */
@Serializable
data class LoginResponsePayload(
    val result: Boolean,
    val idx: Int,
    val name: String,
    val level: Int,
    val token: String?,
    val error: String,
)
