package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

@Serializable
data class RobotListPayload(
    val result:Boolean,
    val robots:List<Robot>,
    val error:String
)
