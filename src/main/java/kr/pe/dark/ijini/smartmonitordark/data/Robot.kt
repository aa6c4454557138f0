package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

// 행위자: 데이터 구조 / 행동: 로봇 정보 모델 정의 / 결과: Robot 데이터 클래스 제공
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
