/*
 * Keeps the signed-in user as one JSON string under a single key in the preferences DataStore
 * named "login". savedUserFlow re-emits on each change to that data. Saving overwrites the key,
 * and clearing removes it, so collectors then see null. loggedInUser is an in-memory field that is
 * not tied to the stored value.
 */
package kr.pe.dark.ijini.smartmonitordark.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Declared at top level, so every LoginDataStore reaches the same store instance.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "login")

class LoginDataStore(context: Context) {

    private val dataStore: DataStore<Preferences> = context.dataStore

    var loggedInUser: LoggedInUser = LoggedInUser(0, "", 0, null)

    // --- 로그인한 사용자 정보 저장/불러오기 ---
    val savedUserFlow: Flow<SavedUserInfo?> = dataStore.data.map { preferences ->
        val userString = preferences[PreferencesKeys.LOGGED_IN_USER]
        // A missing key gives null without trying to decode.
        userString?.let {
            // 손상된 값은 저장된 사용자가 없는 것으로 처리
            try {
                Json.decodeFromString<SavedUserInfo>(it)
            } catch (e: Exception) {
                null
            }
        }
    }

    suspend fun saveLoggedInUser(user: SavedUserInfo) {
        // The edit runs as one atomic write and replaces any earlier stored user.
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.LOGGED_IN_USER] = Json.encodeToString(user)
        }
    }

    suspend fun clearLoggedInUser() {
        dataStore.edit { preferences ->
            preferences.remove(PreferencesKeys.LOGGED_IN_USER)
        }
    }
    private object PreferencesKeys {
        val LOGGED_IN_USER = stringPreferencesKey("logged_in_user")
    }
}
