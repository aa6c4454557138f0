package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

// 행위자: 데이터 직렬화 / 행동: 로봇 목록 응답 구조 / 결과: 중첩 구조의 모델 유지
@Serializable
data class RobotListPayload(
    val result:Boolean,
    val robots:List<Robot>,
    val error:String
)
