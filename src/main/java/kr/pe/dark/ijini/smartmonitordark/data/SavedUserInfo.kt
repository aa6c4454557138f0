/*
 * Serializable pair of uid and pwHash strings; decoding fails if either is missing.
 */
package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

@Serializable
data class SavedUserInfo(
    val uid: String,
    val pwHash: String
)
