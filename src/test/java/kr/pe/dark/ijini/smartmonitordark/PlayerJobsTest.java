/*
 * Checks music and movie playback on the monitoring screen under Robolectric, using the fake
 * robot's command log and the player view. Each test opens a fresh monitoring screen. It then
 * pairs every user step with the exact command the robot must receive, through the sends helper.
 * The player's title text and the play button's background resource show its state. A null title
 * means the player view is gone. Toasts cover the cases where a list has no next or previous item.
 */
package kr.pe.dark.ijini.smartmonitordark;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.tapRow;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ipl.darsapi.Iop;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;
import stubs.FakeRobot;
import stubs.ShadowIop;

/** Music and movies on the robot: the drawer lists, the player view and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * Each command is MUSIC, then an action such as [PLAY], then one of the file fields below: a
     * robot path between __IXI__ markers, closed by [EOP].
     */
    private static final String MUSIC = "[SRT][REQ][PLAYER_MUSIC]";
    private static final String WALK = "[__IXI__/DAROS/contents/media/music/Morning Walk.mp3__IXI__][EOP]";
    private static final String RAIN = "[__IXI__/DAROS/contents/media/music/rain_01.mp3__IXI__][EOP]";
    @Rule
    public TemporaryFolder store = AppDriver.tempStore();
    private MonitoringActivity a;

    @Before
    public void setUp() {
        a = AppDriver.openMonitoring();
    }

    /** Clears the robot's log, runs the step and waits for the command it must send. */
    private void sends(Runnable step, String command) {
        // Clearing first means the wait below can only match a command that this step sent, not
        // one left over from an earlier step.
        FakeRobot.clearSent();
        step.run();
        // The wait key runs up to the first ']' at or after index 12. For
        // "[SRT][REQ][PLAYER_MUSIC]...", that ']' sits at index 23, so the key is
        // "[SRT][REQ][PLAYER_MUSIC]". The whole command found under that key is then compared.
        assertEquals(command, AppDriver.waitSent(command.substring(0, command.indexOf(']', 12) + 1)));
    }

    private String title() {
        TextView title = a.findViewById(R.id.player_title_text);
        // Returns null when the player title view is not in the layout, which the stop test waits
        // for.
        return title == null ? null : title.getText().toString();
    }

    private int playButton() {
        // Gives the resource id that the button's background drawable was created from, so the
        // play and pause selectors can be told apart.
        return shadowOf(a.findViewById(R.id.player_btn_play).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aPickedSongPlaysPausesResumesAndStops() {
        // Drawer row 1, then row 0, picks Morning Walk, the first entry of the music list.
        tapRow(a, 1);
        sends(() -> tapRow(a, 0), MUSIC + "[PLAY]" + WALK);
        waitFor(() -> "Morning Walk".equals(title()));
        // While a song plays, the button shows the pause selector.
        assertEquals(R.drawable.selector_player_btn_pause, playButton());

        // The one play button toggles: the first click pauses, the second plays the same file
        // again.
        sends(() -> a.findViewById(R.id.player_btn_play).performClick(), MUSIC + "[PAUSE]" + WALK);
        waitFor(() -> playButton() == R.drawable.selector_player_btn_play);
        sends(() -> a.findViewById(R.id.player_btn_play).performClick(), MUSIC + "[PLAY]" + WALK);
        waitFor(() -> playButton() == R.drawable.selector_player_btn_pause);

        // Stop sends the current file with [STOP], and the player view then disappears.
        sends(() -> a.onPlayerStop(null), MUSIC + "[STOP]" + WALK);
        waitFor(() -> title() == null);
    }

    @Test
    public void nextPreviousAndAFinishedSongMoveAlongTheList() {
        tapRow(a, 1);
        sends(() -> tapRow(a, 0), MUSIC + "[PLAY]" + WALK);
        waitFor(() -> title() != null);
        sends(() -> a.onPlayerForward(null), MUSIC + "[PLAY]" + RAIN);
        // The title shown is not the file name rain_01, so it comes from the track data and not
        // the path.
        waitFor(() -> "Rain on the Roof".equals(title()));
        sends(() -> a.onPlayerRewind(null), MUSIC + "[PLAY]" + WALK);

        // A track finishing on the robot moves on like forward does. The check icon on list row 1
        // marks the track now playing.
        sends(() -> FakeRobot.get().endTrack(), MUSIC + "[PLAY]" + RAIN);
        ListView list = a.findViewById(R.id.drawer_list);
        View row = list.getAdapter().getView(1, null, list);
        ImageView icon = row.findViewById(R.id.list_front_icon);
        assertEquals(R.drawable.list_icon_check, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNewSongListFromTheRobotReplacesTheOldOne() {
        tapRow(a, 1);
        sends(() -> tapRow(a, 0), MUSIC + "[PLAY]" + WALK);
        waitFor(() -> title() != null);
        // This file list holds only Morning Walk, so once it replaces the two-song list there is
        // no next song and forward only shows a toast.
        ShadowIop.deliver(Iop.DARSAPI_MESSAGE_COMMAND_RECEIVED,
                "[SRT][105][RES][MUSIC_FILELIST][/DAROS/contents/media/music/Morning Walk.mp3][EOP]".getBytes());
        AppDriver.idle(100);
        a.onPlayerForward(null);
        assertEquals(a.getString(R.string.there_is_no_next_song), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSingleMovieHasNoNextOrPrevious() {
        tapRow(a, 2);
        // Drawer row 2 leads to the movie list, which holds a single movie.
        sends(() -> tapRow(a, 0), "[SRT][REQ][PLAYER_MOVIE][PLAY][__IXI__/DAROS/contents/media/movie/Garden Tour.mp4__IXI__][EOP]");
        waitFor(() -> "Garden Tour".equals(title()));
        FakeRobot.clearSent();
        a.onPlayerForward(null);
        assertEquals(a.getString(R.string.there_is_no_next_video), ShadowToast.getTextOfLatestToast());
        a.onPlayerRewind(null);
        assertEquals(a.getString(R.string.there_is_no_previous_video), ShadowToast.getTextOfLatestToast());
        AppDriver.idle(100);
        // Neither forward nor rewind may send a movie command, even after 100 ms of idling.
        assertNull(FakeRobot.sent().stream().filter(c -> c.contains("PLAYER_MOVIE")).findAny().orElse(null));
    }
}
