package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

/**
 * Data class that captures user information for logged in users
 */
@Serializable
data class LoggedInUser(
    val idx: Int,
    val name: String,
    val level: Int,
    val token: String?
)
