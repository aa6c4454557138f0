/*
 * Wraps a Retrofit login service in suspend calls that return a Result and do not throw. login
 * hashes the password with SHA-256, unless the input equals the stored hash for the same user id.
 * It sends the request, and on success stores the user in LoginDataStore's loggedInUser, persists
 * the uid and hash, and publishes the user to App. getRobotList, updateUID4CID and linkMyRobot
 * read idx and token from that in-memory loggedInUser, so login or setLoggedInUser must run before
 * them for real credentials to be sent. Each network call turns I/O, HTTP and other exceptions
 * into a logged error Result with a prefixed message.
 */
package kr.pe.dark.ijini.smartmonitordark.data

import android.content.Context
import android.util.Log
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.security.MessageDigest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.serialization.json.Json
import kr.pe.dark.ijini.smartmonitordark.App
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

class LoginRepository(context: Context) {
    private val loginDataStore = LoginDataStore(context)
    /**
     * ignoreUnknownKeys lets responses carry fields the response classes don't declare.
     * encodeDefaults makes request fields left at their default values still appear in the JSON
     * body.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    /**
     * BASIC logs only the request line and the response status and size, not headers or bodies, so
     * password hashes in request bodies are not printed by this interceptor.
     */
    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val httpClient = OkHttpClient.Builder()
        .addInterceptor(logging)
        .build()

    /**
     * The base URL comes from a JVM system property and falls back to the literal default when the
     * property is unset.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("smartmonitor.rest.url", "https://rest.smartmonitor.example"))
        .client(httpClient)
        .addConverterFactory(
            json.asConverterFactory("application/json".toMediaType())
        )
        .build()
    private val loginService = retrofit.create(LoginService::class.java)

    /**
     * Re-reads the data store's flow on every access, so callers always see the persisted value
     * and not a cached snapshot.
     */
    val savedUserFlow: Flow<SavedUserInfo?>
        get() = loginDataStore.savedUserFlow

    suspend fun login(userId: String, userPw: String): Result<LoggedInUser> {
        return try {
            // firstOrNull waits for the first emission and gives null if the flow completes
            // without emitting, which sends the input through sha256.
            val savedUserTmp = savedUserFlow.firstOrNull()
            // Saved credentials already hold the hash; only fresh input is hashed.
            val pw = if (savedUserTmp?.uid == userId && savedUserTmp.pwHash == userPw) userPw else sha256(userPw)

            // Example: if the store holds uid "a" with hash H and the call is login("a", H), H is
            // sent unchanged. login("a", "pw") sends sha256("pw"), a 64-character hex string.
            val request =
                LoginRequest(payload = LoginRequestPayload(userId = userId, userPw = pw))
            val response = loginService.login(request)

            // A false res or a missing payload is a request-level failure reported via
            // response.error. A false payload.result means the server answered but rejected the
            // login, reported via payload.error.
            if (response.res && response.payload != null) {
                if (response.payload.result) {
                    val loggedInUser = LoggedInUser(
                        idx = response.payload.idx,
                        name = response.payload.name,
                        level = response.payload.level,
                        token = response.payload.token,
                    )
                    val savedUser = SavedUserInfo(
                        uid = userId,
                        pwHash = pw,
                    )
                    // The in-memory user is set first so calls made right after this one carry the
                    // new token. Then the uid and hash are persisted, and then the user is
                    // published app-wide.
                    loginDataStore.loggedInUser = loggedInUser
                    loginDataStore.saveLoggedInUser(savedUser)
                    App.getInstance().setLoggedInUser(loggedInUser)
                    Result.success(loggedInUser)
                } else {
                    Result.error(response.payload.error)
                }
            } else {
                Result.error(response.error)
            }
        } catch (e: java.io.IOException) {
            Log.e("LoginRepository", "Network error in login", e)
            Result.error("Network error: ${e.message}")
        } catch (e: retrofit2.HttpException) {
            Log.e("LoginRepository", "HTTP error in login", e)
            Result.error("HTTP error: ${e.message}")
        } catch (e: Exception) {
            Log.e("LoginRepository", "Unknown error in login", e)
            Result.error("Unknown error: ${e.message}")
        }
    }

    suspend fun join(
        userId: String,
        userPw: String,
        userName: String
    ): Result<Boolean> {
        return try {
            // Unlike login, join always hashes the input, because there is no saved hash to reuse
            // at registration.
            val hash = sha256(userPw)

            val request =
                JoinRequest(
                    payload = JoinRequestPayload(
                        userId = userId,
                        userPw = hash,
                        userName = userName
                    )
                )
            val response = loginService.join(request)

            // Only res is checked, and any payload is ignored because the result is just true or
            // an error.
            if (response.res) {
                Result.success(true)
            } else {
                Result.error(response.error)
            }
        } catch (e: java.io.IOException) {
            Log.e("LoginRepository", "Network error in join", e)
            Result.error("Network error: ${e.message}")
        } catch (e: retrofit2.HttpException) {
            Log.e("LoginRepository", "HTTP error in join", e)
            Result.error("HTTP error: ${e.message}")
        } catch (e: Exception) {
            Log.e("LoginRepository", "Unknown error in join", e)
            Result.error("Unknown error: ${e.message}")
        }
    }

    suspend fun getRobotList(): Result<List<Robot>> {
        return try {
            // A null token is sent as an empty string, so a call made before login still goes out,
            // using whatever idx the store currently holds.
            val request = GetRobotListRequest(
                payload = GetRobotListRequestPayload(
                    idx = loginDataStore.loggedInUser.idx,
                    token = loginDataStore.loggedInUser.token ?: "",
                )
            )
            val response = loginService.getRobotList(request)

            if (response.res && response.payload != null) {
                Result.success(response.payload.robots)
            } else {
                Result.error(response.error)
            }
        } catch (e: java.io.IOException) {
            Log.e("LoginRepository", "Network error in getRobotList", e)
            Result.error("Network error: ${e.message}")
        } catch (e: retrofit2.HttpException) {
            Log.e("LoginRepository", "HTTP error in getRobotList", e)
            Result.error("HTTP error: ${e.message}")
        } catch (e: Exception) {
            Log.e("LoginRepository", "Unknown error in getRobotList", e)
            Result.error("Unknown error: ${e.message}")
        }
    }

    private suspend fun privateUpdateUID4CID(cid: Int): Result<Boolean> {
        return try {
            // linkType is always the fixed value "SmartMonitor".
            val request = UpdateUID4CIDRequest(
                payload = UpdateUID4CIDRequestPayload(
                    idx = loginDataStore.loggedInUser.idx,
                    token = loginDataStore.loggedInUser.token ?: "",
                    cid = cid,
                    linkType = "SmartMonitor",
                )
            )
            val response = loginService.updateUID4CID(request)

            if (response.res) {
                Result.success(true)
            } else {
                Result.error(response.error)
            }
        } catch (e: java.io.IOException) {
            Log.e("LoginRepository", "Network error in updateUID4CID", e)
            Result.error("Network error: ${e.message}")
        } catch (e: retrofit2.HttpException) {
            Log.e("LoginRepository", "HTTP error in updateUID4CID", e)
            Result.error("HTTP error: ${e.message}")
        } catch (e: Exception) {
            Log.e("LoginRepository", "Unknown error in updateUID4CID", e)
            Result.error("Unknown error: ${e.message}")
        }
    }

    private suspend fun privateLinkMyRobot(cid: Int, targetIdx: Int): Result<Boolean> {
        return try {
            // The caller's cid is sent as myIdx, next to the logged-in user's own idx and token.
            val request = LinkMyRobotRequest(
                payload = LinkMyRobotRequestPayload(
                    idx = loginDataStore.loggedInUser.idx,
                    token = loginDataStore.loggedInUser.token ?: "",
                    myIdx = cid,
                    targetIdx = targetIdx,
                )
            )
            val response = loginService.linkMyRobot(request)

            if (response.res) {
                Result.success(true)
            } else {
                Result.error(response.error)
            }
        } catch (e: java.io.IOException) {
            Log.e("LoginRepository", "Network error in privateLinkMyRobot", e)
            Result.error("Network error: ${e.message}")
        } catch (e: retrofit2.HttpException) {
            Log.e("LoginRepository", "HTTP error in privateLinkMyRobot", e)
            Result.error("HTTP error: ${e.message}")
        } catch (e: Exception) {
            Log.e("LoginRepository", "Unknown error in privateLinkMyRobot", e)
            Result.error("Unknown error: ${e.message}")
        }
    }

    suspend fun logout() {
        loginDataStore.clearLoggedInUser()
        // The placeholder has idx 0, empty name, level 0 and null token. This only changes App's
        // user; the store is reset solely through clearLoggedInUser.
        App.getInstance().setLoggedInUser(LoggedInUser(0, "", 0, null))
    }

    /**
     * Collapses the Result to a Boolean, so the error message is lost. A SUCCESS with null data
     * also counts as false.
     */
    suspend fun updateUID4CID(cid: Int): Boolean {
        val result = privateUpdateUID4CID(cid)
        return when (result.status) {
            Result.Status.SUCCESS -> result.data ?: false
            else -> false
        }
    }

    suspend fun linkMyRobot(cid: Int, targetIdx: Int): Boolean {
        val result = privateLinkMyRobot(cid, targetIdx)
        return when (result.status) {
            Result.Status.SUCCESS -> result.data ?: false
            else -> false
        }
    }

    /**
     * Sets only the in-memory user. Unlike login, it neither persists credentials nor publishes
     * the user to App.
     */
    fun setLoggedInUser(user: LoggedInUser) {
        loginDataStore.loggedInUser = user
    }

    /**
     * Each digest byte becomes two lowercase hex digits, so the 32-byte digest gives 64
     * characters. The byte 0x0f becomes "0f", and -1 becomes "ff" because Formatter prints
     * negative bytes unsigned.
     */
    private fun sha256(input: String): String {
        return MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray(Charsets.UTF_8))
            .fold("") { str, it -> str + "%02x".format(it) }
    }

    /**
     * Any positive idx counts as logged in, and 0 or a negative idx does not. The check reads the
     * store's in-memory user, not App's.
     */
    fun isUserLoggedIn(): Boolean {
        return loginDataStore.loggedInUser.idx > 0
    }
}
