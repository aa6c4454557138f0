/*
 * Binds the login screen to LoginViewModel: text watchers and buttons push input into the view
 * model, and a coroutine collecting uiState redraws the whole screen through render on each new
 * state. The rendering flag breaks the loop where render writes id and password back into watched
 * fields. A robot tap reads the list from the current state, not from the adapter, so the two must
 * stay in step; render rebuilds the adapter whenever the list changes.
 */
package kr.pe.dark.ijini.smartmonitordark.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kr.pe.dark.ijini.smartmonitordark.R
import kr.pe.dark.ijini.smartmonitordark.data.LoginRepository
import kr.pe.dark.ijini.smartmonitordark.data.Robot
import kr.pe.dark.ijini.smartmonitordark.old_ui.IntroActivity

// 로그인 화면: 로그인 폼, 회원가입 폼(토글), 로그인 후 내 로봇 목록. 로봇을 고르면 IntroActivity로 연결합니다.
class LoginActivity : AppCompatActivity() {

    private lateinit var viewModel: LoginViewModel
    private lateinit var robotList: ListView
    private var shownRobots: List<Robot>? = null
    // True while render() writes state into the fields, so their watchers don't send it back.
    private var rendering = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The factory builds the view model with a repository on the application context, so it
        // holds no activity, and ViewModelProvider keeps one instance across configuration
        // changes.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                LoginViewModel(LoginRepository(applicationContext)) as T
        })[LoginViewModel::class.java]

        // Each field forwards its text on every change; render writes back only login_id and
        // login_password, so only those two need the rendering guard.
        onChange(R.id.login_id, viewModel::onIdChange)
        onChange(R.id.login_password, viewModel::onPasswordChange)
        onChange(R.id.sign_up_id, viewModel::onSignUpIDChange)
        onChange(R.id.sign_up_pw, viewModel::onSignUpPWChange)
        onChange(R.id.sign_up_pw2, viewModel::onSignUpPW2Change)
        onChange(R.id.sign_up_name, viewModel::onSignUpNameChange)
        view<Button>(R.id.btn_login).setOnClickListener { viewModel.login() }
        view<Button>(R.id.btn_sign_up).setOnClickListener { viewModel.signUp() }
        view<Button>(R.id.btn_sign_up_toggle).setOnClickListener { viewModel.toggleSignUp() }

        robotList = view(R.id.robot_list)
        robotList.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this, IntroActivity::class.java)
            // position indexes the robots of the current state; it matches the rows because render
            // rebuilds the adapter from that same list whenever it changes. The chosen robot_idx
            // goes under the extra key robotIndex.
            intent.putExtra("robotIndex", viewModel.uiState.value.robots[position].robot_idx)
            startActivity(intent)
        }

        // lifecycleScope cancels the collection when the activity is destroyed; while the activity
        // is stopped, states are still collected and rendered.
        lifecycleScope.launch {
            viewModel.uiState.collect { render(it) }
        }
    }

    private fun render(state: LoginUiState) {
        rendering = true
        setText(R.id.login_id, state.id)
        setText(R.id.login_password, state.password)
        rendering = false
        // Logged in hides both forms and the toggle and shows only the robot list; otherwise
        // isSignUp picks which form shows.
        view<View>(R.id.login_form).visibility = visibleIf(!state.isSignUp && !state.isLoggedIn)
        view<View>(R.id.sign_up_form).visibility = visibleIf(state.isSignUp && !state.isLoggedIn)
        val toggle = view<Button>(R.id.btn_sign_up_toggle)
        toggle.visibility = visibleIf(!state.isLoggedIn)
        // The toggle is labelled with the form it switches to: login while signing up, sign-up
        // otherwise.
        toggle.setText(if (state.isSignUp) R.string.login_button else R.string.sign_up_button)
        robotList.visibility = visibleIf(state.isLoggedIn)
        // != compares with equals, so an equal new list keeps the current adapter and its scroll
        // position.
        if (state.robots != shownRobots) {
            shownRobots = state.robots
            robotList.adapter =
                ArrayAdapter(this, android.R.layout.simple_list_item_1, state.robots.map { it.nickName })
        }

        // One-shot messages: shown once, then cleared in the view model.
        state.message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            viewModel.errorShown()
        }
        state.signUpMessage?.let {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
            viewModel.signUpMessageShown()
        }
    }

    /**
     * !! throws at once if the id is not in the inflated layout.
     */
    private fun <T : View> view(id: Int): T = findViewById<T>(id)!!

    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    private fun setText(id: Int, text: String) {
        val edit = view<EditText>(id)
        // Writing only when the text differs leaves the cursor where the user is typing, since
        // setText would reset it and fire the watcher again.
        if (edit.text.toString() != text) edit.setText(text)
    }

    private fun onChange(id: Int, action: (String) -> Unit) {
        view<EditText>(id).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!rendering) action(s.toString())
            }
        })
    }
}
