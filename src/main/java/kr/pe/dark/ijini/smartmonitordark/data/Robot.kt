package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

@Serializable
data class Robot(
    val tableIdx:Int,
    val nickName:String,
    val infoJson:String,
    val extraJson:String,
    val robot_idx:Int,
    val uuid:String,
    val model:Int,
    val lastMod:String
)
