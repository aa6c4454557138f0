/*
 * Models the decoded login reply; its payload is nullable, so readers must handle its absence.
 */
package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val act: String,
    val res: Boolean,
    val error: String,
    val payload: LoginResponsePayload?,
)
