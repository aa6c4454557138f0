package kr.pe.dark.ijini.smartmonitordark.ui.login

import kr.pe.dark.ijini.smartmonitordark.data.Robot

// 로그인 화면의 UI 상태를 정의하는 데이터 클래스입니다.
data class LoginUiState(
    val id: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val isLoggedIn: Boolean = false,
    val isLoadingRobots: Boolean = false,
    val isSignUp: Boolean = false,                // 회원가입 모드 여부
    val robots: List<Robot> = emptyList(),
    val message: String? = null,
    val signUpId: String = "",          // 회원가입 아이디
    val signUpPw: String = "",          // 회원가입 비밀번호
    val signUpPw2: String = "",         // 회원가입 비밀번호 확인
    val signUpName: String = "",        // 회원가입 이름
    val signUpMessage: String? = null   // 회원가입 에러 메시지
)
