package kr.pe.dark.ijini.smartmonitordark.data

import kotlinx.serialization.Serializable

/**
 * CID에 대한 UID 변경용 요청 데이터 클래스
 */
@Serializable
data class UpdateUID4CIDRequest(
    // 작업명의 기본값은 update_uid4cid
    val act: String = "update_uid4cid",
    val payload: UpdateUID4CIDRequestPayload
)
