package kr.pe.dark.ijini.smartmonitordark.data

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every request names its act, so all of them go to the one endpoint at the base URL.
 */
interface LoginService {
    @POST(".")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST(".")
    suspend fun join(@Body request: JoinRequest): DefaultResponse

    @POST(".")
    suspend fun getRobotList(@Body request: GetRobotListRequest): RobotListResponse

    @POST(".")
    suspend fun updateUID4CID(@Body request: UpdateUID4CIDRequest): DefaultResponse

    @POST(".")
    suspend fun linkMyRobot(@Body request: LinkMyRobotRequest): DefaultResponse
}
