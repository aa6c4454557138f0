/*
 * Checks the one-command jobs of the menu bar and drawer: taking a picture, the flash LED,
 * emotions and typed speech. Before each test it installs the phone media fake and opens the
 * monitoring screen. Each test taps a view or drawer row, then waits for the matching command in
 * the fake robot's sent log or for the toast, drawable or started intent that follows. openTts
 * opens the speech dialog from drawer row 5 and fills its text box.
 */
package kr.pe.dark.ijini.smartmonitordark;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.tapRow;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.text;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import kr.pe.dark.ijini.smartmonitordark.darsapi.MonitoringManager;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;
import stubs.FakeRobot;
import stubs.PhoneMedia;

/** Picture, flash, emotions and typed speech: the menu bar and drawer jobs that send one command. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    @Rule
    public TemporaryFolder store = AppDriver.tempStore();
    private MonitoringActivity a;

    @Before
    public void setUp() {
        PhoneMedia.install();
        a = AppDriver.openMonitoring();
    }

    @Test
    public void takeAPictureSavesTheRobotsJpegAndTheThumbnailOpensIt() {
        a.findViewById(R.id.icon_pic).performClick();
        // The shutter sound is checked on the activity's private SoundPool field, read by
        // reflection.
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(a, "pool")).wasResourcePlayed(R.raw.shutter));
        AppDriver.waitSent("[SRT][ACK][TAKE_PICTURE][SUCCESS][EOP]");
        waitFor(() -> text(R.string.picture_complete).equals(ShadowToast.getTextOfLatestToast()));
        File picture = new File(PhoneMedia.mediaStore().get(0).getAsString(MediaStore.Images.Media.DATA));
        // getParent has no trailing slash while DIRECTORY_PICTURES ends with one, hence the added
        // '/'.
        assertEquals(MonitoringManager.DIRECTORY_PICTURES, picture.getParent() + "/");
        // The name is Remote_ plus fourteen digits, and a size over 1000 bytes rules out an empty
        // file.
        assertTrue(picture.getName().matches("Remote_\\d{14}\\.jpg") && picture.length() > 1000);
        View thumbnail = a.findViewById(R.id.layout_thumbnail);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());

        thumbnail.performClick();
        // Tapping the thumbnail starts a view intent for the last thumbnail's URI.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.getManager().getLastThumbnailUri(), view.getData());
    }

    @Test
    public void aFailedPictureShowsPictureFail() {
        FakeRobot.get().setCameraWorks(false);
        a.findViewById(R.id.icon_pic).performClick();
        waitFor(() -> text(R.string.picture_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void flashTogglesTheRobotsLed() {
        ImageView flash = a.findViewById(R.id.icon_falsh);
        flash.performClick();
        // waitSent returns the matching command; its last field is 1 for on and 0 for off, and the
        // icon's drawable follows the same state.
        assertEquals("SMARTMONITOR[__]SLED[__]1", AppDriver.waitSent("SMARTMONITOR[__]SLED"));
        assertEquals(R.drawable.selector_menu_bar_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals("SMARTMONITOR[__]SLED[__]0", AppDriver.waitSent("SMARTMONITOR[__]SLED"));
        assertEquals(R.drawable.selector_menu_bar_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmotionFromTheDrawerIsSentAndMarked() {
        // Row 4 of the drawer shows the emotion bar.
        tapRow(a, 4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.emotion_bar).getVisibility());
        View seven = a.findViewById(R.id.emotion_7);
        seven.performClick();
        AppDriver.waitSent("[SRT][REQ][SET_EMOTION][7][EOP]");
        assertEquals(R.drawable.icon_emotion_press, shadowOf(seven.getBackground()).getCreatedFromResId());
    }

    private Dialog openTts(String typed) {
        tapRow(a, 5);
        // The latest dialog is the one that row 5 just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.tts_edit)).setText(typed);
        return d;
    }

    @Test
    public void typedTextIsSpokenByTheRobot() {
        // Korean text is sent unchanged inside the PLAY_TTS brackets.
        openTts("안녕하세요").findViewById(R.id.btn_right_layout).performClick();
        AppDriver.waitSent("[SRT][REQ][PLAY_TTS][안녕하세요][EOP]");
    }

    @Test
    public void emptyTextShowsTheHintAndCancelSendsNothing() {
        // The log is cleared first so the final check sees only what this test sent.
        FakeRobot.clearSent();
        Dialog d = openTts("");
        // Empty text shows the hint toast and closes the dialog.
        d.findViewById(R.id.btn_right_layout).performClick();
        assertEquals(text(R.string.hint_tts), ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        openTts("hello").findViewById(R.id.btn_left_layout).performClick();
        // Cancel is the left button; waiting 100 ms lets a late send show up before the check that
        // none was made.
        AppDriver.idle(100);
        assertTrue(FakeRobot.sent().stream().noneMatch(c -> c.contains("PLAY_TTS")));
    }
}
