/*
 * Carries login credentials, serialized under the keys uid and upw rather than the property names.
 */
package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginRequestPayload(
    @SerialName(value = "uid")
    val userId: String,

    @SerialName(value = "upw")
    val userPw: String
)
