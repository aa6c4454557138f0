/*
 * Holds the login and sign-up screen state in one StateFlow of LoginUiState and changes it only
 * through copy-based updates. The UI pushes field edits in through the onXxxChange methods and
 * reads uiState back out. login and signUp run repository calls in viewModelScope and map each
 * Result status onto loading flags and messages. A successful login chains into a separate
 * robot-list fetch. The UI calls errorShown and signUpMessageShown to clear the messages after it
 * displays them.
 */
package kr.pe.dark.ijini.smartmonitordark.ui.login

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kr.pe.dark.ijini.smartmonitordark.data.LoginRepository
import kr.pe.dark.ijini.smartmonitordark.data.Result

class LoginViewModel(
    private val repository: LoginRepository
) : ViewModel() {

    // Private mutable state flow
    private val _uiState = MutableStateFlow(LoginUiState())
    /**
     * This is a read-only view of _uiState. Each change goes through update, which swaps in a
     * modified copy, so separate calls never overwrite each other's fields.
     */
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()


    /**
     * ViewModel 생성 시, "저장된 사용자 정보가 있사옵니까?" 여쭈어보고,
     * 그 정보가 있다면 기꺼이 폼의 입력을 대행해 드리겠나이다.
     */
    init {
        // The collection lasts as long as viewModelScope. Each non-null emission overwrites id and
        // password, even after the user has typed. A null emission leaves the form as it is. The
        // stored pwHash is placed into the password field as it stands.
        viewModelScope.launch {
            repository.savedUserFlow.collect { userInfo ->
                if (userInfo != null) {
                    _uiState.update {
                        it.copy(
                            id = userInfo.uid,
                            password = userInfo.pwHash
                        )
                    }
                }
            }
        }
    }

    fun onIdChange(id: String) {
        // Every edit clears message, so an old error disappears as soon as the user types.
        _uiState.update { it.copy(id = id, message = null) }
    }

    fun onPasswordChange(password: String) {
        _uiState.update { it.copy(password = password, message = null) }
    }

    fun onSignUpIDChange(id: String) {
        _uiState.update { it.copy(signUpId = id, message = null) }
    }

    fun onSignUpPWChange(password: String) {
        _uiState.update { it.copy(signUpPw = password, message = null) }
    }

    fun onSignUpPW2Change(password: String) {
        _uiState.update { it.copy(signUpPw2 = password, message = null) }
    }

    fun onSignUpNameChange(name: String) {
        _uiState.update { it.copy(signUpName = name, message = null) }
    }

    fun toggleSignUp() {
        // Switching modes clears message but leaves signUpMessage, so the sign-up notice still
        // shows after the switch.
        _uiState.update { it.copy(isSignUp = !it.isSignUp, message = null) }
    }

    fun signUp() {
        // The checks run in order: password match, then email format, then name. For example,
        // "abc" against "abd" stops at the first check, and the repository is never called.
        val signUpPw = _uiState.value.signUpPw
        val signUpPw2 = _uiState.value.signUpPw2
        val signUpId = _uiState.value.signUpId

        if (signUpPw != signUpPw2) {
            _uiState.update { it.copy(message = "패스워드가 일치하지 않습니다.") }
            return
        }

        // matches() requires the whole ID to be an email address, not just a part of it.
        if (!Patterns.EMAIL_ADDRESS.matcher(signUpId).matches()) {
            _uiState.update { it.copy(message = "유효한 이메일 주소를 입력해주세요.") }
            return
        }

        if (_uiState.value.signUpName.isNotBlank()) {
            viewModelScope.launch {
                _uiState.update { it.copy(isLoading = true, message = null) }
                // The fields are read again from the current state inside the coroutine, not taken
                // from the local values checked above.
                val result = repository.join(
                    _uiState.value.signUpId,
                    _uiState.value.signUpPw,
                    _uiState.value.signUpName
                )
                when (result.status) {
                    Result.Status.SUCCESS -> {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                signUpMessage ="회원가입이 요청되었습니다.\n회원가입은 관리자의 승인이 필요합니다.\n필요시 관리자(admin@mail.example)에게 연락하세요"
                            )
                        }
                        // This flips isSignUp. Called from the sign-up form, it returns to the
                        // login form.
                        toggleSignUp() // Back to the login form
                    }
                    Result.Status.ERROR -> {
                        _uiState.update { it.copy(isLoading = false, message = result.message) }
                    }
                    Result.Status.LOADING -> {
                        _uiState.update { it.copy(isLoading = true) }
                    }
                }

            }
        } else {
            _uiState.update { it.copy(message = "이름을 입력해주세요.") }
        }
    }

    fun login() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, message = null) }
            // The id and password are sent as they stand, with none of the checks that signUp
            // does.
            val result = repository.login(_uiState.value.id, _uiState.value.password)
            when (result.status) {
                Result.Status.SUCCESS -> {
                    _uiState.update { it.copy(isLoading = false, isLoggedIn = true) }
                    // The fetch starts its own coroutine, so the login flow does not wait for it.
                    // isLoadingRobots tracks it apart from isLoading.
                    fetchRobotList()  // Automatically fetch the list after successful login
                }
                Result.Status.ERROR -> {
                    _uiState.update { it.copy(isLoading = false, message = result.message) }
                }
                Result.Status.LOADING -> {
                    _uiState.update { it.copy(isLoading = true) }
                }
            }
        }

    }

    private fun fetchRobotList() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingRobots = true) }

            // If the repository does not report a logged-in user, the fetch sets an error message
            // and stops before getRobotList is called.
            if(!repository.isUserLoggedIn()) {
                _uiState.update {
                    it.copy(
                        isLoadingRobots = false,
                        message = "User not logged in"
                    )
                }
                return@launch
            }
            val result = repository.getRobotList()
            when (result.status) {
                Result.Status.SUCCESS -> {
                    _uiState.update {
                        it.copy(
                            isLoadingRobots = false,
                            robots = result.data ?: emptyList()
                        )
                    }
                }
                Result.Status.ERROR -> {
                    _uiState.update { it.copy(isLoadingRobots = false, message = result.message) }
                }
                else -> {
                    //ignore
                }
            }
        }
    }

    fun errorShown() {
        // Clearing message means the same error is not shown again when the state is collected
        // again.
        _uiState.update { it.copy(message = null) }
    }

    fun signUpMessageShown() {
        // This is the only place that resets signUpMessage after a successful sign-up sets it.
        _uiState.update { it.copy(signUpMessage = null) }
    }
}
