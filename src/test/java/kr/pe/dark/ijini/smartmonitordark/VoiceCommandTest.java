/*
 * Tests voice commands on the monitoring screen. Robolectric's speech recognizer stands in for the
 * host's speech engine, and the fake robot answers. The voice button is found by its off-state
 * drawable. Tapping it starts a recognizer, and say() fires a final result holding one phrase. The
 * robot's reply then leads to a motion, a notifier cast, an IoT run, spoken text or a toast.
 * command() keeps commands apart: it waits for the manager's recognition state to return to None
 * before each tap, and waits for the mic-complete drawable after each phrase.
 */
package kr.pe.dark.ijini.smartmonitordark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import kr.pe.dark.ijini.smartmonitordark.darsapi.MonitoringManager;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;

/** Voice command (jobs.md §13): the host's speech engine hears a phrase, the robot understands it, the app acts. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
    /**
     * Motion commands end with the motion file name plus ".rmm][EOP]".
     */
    private static final String MOTION = "[SRT][REQ][MOTION][PLAY][/DAROS/contents/common_resource/VoiceMotion/";

    @Rule public TemporaryFolder store = AppDriver.tempStore();
    private MonitoringActivity activity;
    private ImageView voice;

    private void open() {
        activity = AppDriver.openMonitoring();
        // Searches the whole decor view, because the button has no id used here, only its
        // drawable.
        voice = find(activity.getWindow().getDecorView(), R.drawable.selector_menu_bar_voice_cmd_off);
    }

    @Test
    public void spokenPlaceSendsRobotThere() {
        // Only needed while open() builds the robot. The finally clears it, so other tests keep
        // the default move time.
        System.setProperty("stubs.robot.move.ms", "3000"); // the speech shows until the robot arrives
        try {
            open();
        } finally {
            System.clearProperty("stubs.robot.move.ms");
        }
        voice.performClick();
        AppDriver.idle(0);
        // After one idle the mic animation runs and the voice layout shows the robot's location
        // and device names.
        assertEquals(R.drawable.anim_mic_input, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voice_layout).getVisibility());
        assertTrue(text(R.id.location_name).contains("livingroom"));
        assertTrue(text(R.id.device_name).contains("Lamp"));

        // Partial results with no candidate list, then an empty list, come before the final
        // phrase, and the flow must still go on to it.
        recognizer().triggerOnPartialResults(new Bundle());
        Bundle noCandidates = new Bundle();
        noCandidates.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>());
        recognizer().triggerOnPartialResults(noCandidates);
        say("go to the kitchen");
        // The phrase goes to the robot unchanged as VOICE_CMD. The reply's speech is then shown,
        // and the move to place 2 is cast.
        AppDriver.waitSent("[SRT][REQ][VOICE_CMD][go to the kitchen][EOP]");
        AppDriver.waitFor(() -> "Moving to kitchen.".equals(text(R.id.textVoiceCommand)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textVoiceCommand).getVisibility());
        assertTrue(AppDriver.waitSent("SMARTMONITOR[__]NOTIFIERCAST[__]NOTIFIERGOPOS").endsWith("GOTOPOS SMART 2"));
        // With the 3000 ms move time, the layout hides only after the robot arrives.
        AppDriver.waitFor(() -> activity.findViewById(R.id.voice_layout).getVisibility() == View.INVISIBLE);

        // Tapping again while listening cancels: the recognizer from the first tap is destroyed
        // and the layout hides.
        voice.performClick();
        SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        voice.performClick();
        assertTrue(shadowOf(listening).isDestroyed());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.voice_layout).getVisibility());
    }

    @Test
    public void eachIntentActs() {
        open();
        // Each pair is a phrase and the motion file name it must play.
        String[][] motions = {{"go forward", "GO_AHEAD"}, {"go back", "GO_BACK"}, {"turn left", "GO_LEFT"},
                {"turn right", "GO_RIGHT"}, {"sit down", "SITDOWN"}, {"stand up", "STANDUP"}};
        for (String[] motion : motions) {
            command(motion[0]);
            AppDriver.waitSent(MOTION + motion[1] + ".rmm][EOP]");
        }
        command("go and charge");
        // Charging is sent as a notifier cast ending in GOTOCRADLE rather than a motion.
        assertTrue(AppDriver.waitSent("SMARTMONITOR[__]NOTIFIERCAST[__]NOTIFIERGOHOME").endsWith("GOTOCRADLE 0 0"));
    }

    @Test
    public void iotIntentRunsTheDevice() {
        open();
        command("turn on the lamp");
        AppDriver.waitSent("[SRT][REQ][RUN_IOT][1][EOP]");
    }

    @Test
    public void unknownPlaceAndUnknownWordsAreRefused() {
        open();
        command("go to the garage");
        assertEquals("I do not know that place.", ShadowToast.getTextOfLatestToast());
        command("sing a song");
        assertEquals(activity.getString(R.string.nlu_speech_retry), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iotDeviceWithoutActIsSkipped() {
        open();
        // A hand-built reply, Base64 of this JSON, names an IoT device but no act. The reply's
        // speech must still be shown.
        String json = "{\"result\":{\"action\":\"service.iot.on\",\"speech\":\"On it.\",\"parameters\":{\"iot-device\":\"1\"}}}";
        activity.getManager().onVoiceCommandResult(Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), 0));
        AppDriver.idle(0);
        assertEquals("On it.", text(R.id.textVoiceCommand));
    }

    @Test
    public void commandStartedRightAfterAReplyKeepsListening() {
        open();
        command("go forward");
        // Two taps right after a reply must leave listening on.
        voice.performClick();
        voice.performClick();
        // Runs fifty 10 ms steps so that tasks posted with delays up to 500 ms run in order.
        for (int i = 0; i < 50; i++) AppDriver.idle(10); // 500 ms on the main looper
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voice_layout).getVisibility());
    }

    /** Waits until the last command is over, taps the voice button, says the phrase and waits until the reply is handled. */
    private void command(String phrase) {
        // Waiting for None makes each tap start a new recognition rather than landing in the
        // middle of the last command.
        AppDriver.waitFor(() -> activity.getManager().getVoiceRecgState() == MonitoringManager.VoiceRecgState.None);
        voice.performClick();
        AppDriver.idle(0);
        say(phrase);
        // The mic-complete drawable marks that the reply has been handled.
        AppDriver.waitFor(() -> shadowOf(voice.getDrawable()).getCreatedFromResId() == R.drawable.anim_mic_complete);
    }

    private void say(String phrase) {
        Bundle results = new Bundle();
        // A single candidate goes to the recognizer created most recently, which is the one the
        // last tap started.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(phrase)));
        recognizer().triggerOnResults(results);
    }

    private ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first ImageView whose drawable came from the given
     * resource, or null. Views that are not groups skip the loop through its condition.
     */
    private static ImageView find(View view, int drawable) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = find(((ViewGroup) view).getChildAt(i), drawable);
            if (found != null) return found;
        }
        return null;
    }
}
