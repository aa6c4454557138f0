/*
 * Sends requests through Base, Contact, ContentsCtrl, HardwareCommon, Location and
 * ImageProcessing, then hands each one built reply frames through parse. The tests check what
 * reaches the listeners, or what the robot was sent next. A frame is a run of pipe-separated
 * bracketed fields from [ST] to [ED], and a RES reply echoes the request's serial number. connect
 * must run before any request that goes to the robot, because it links the robot, starts the relay
 * and sets Robot's two flags, which tearDown resets.
 */
package ipl.darsapi.category;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ipl.darsapi.Category;
import ipl.darsapi.Iop;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;
import kr.pe.dark.ijini.smartmonitordark.AppDriver;
import stubs.FakeRobot;

/** The mended finds of issue 18: requests of the category API as the robot gets them, and its replies parsed. */
@RunWith(RobolectricTestRunner.class)
public class CategorySlipsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    @Rule
    public TemporaryFolder store = AppDriver.tempStore();

    /** The relay reaches the robot and Robot takes requests (its own connect report is not needed here). */
    private void connect() {
        AppDriver.link(AppDriver.ROBOT);
        Iop.InitializeV2(context, 105, 105, 0);
        Iop.connect(AppDriver.ROBOT);
        ReflectionHelpers.setField(Robot.getInstance(context), "isInitialized", true);
        ReflectionHelpers.setField(Robot.getInstance(context), "isConnectedRobot", true);
        Category.clear();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setField(Robot.getInstance(context), "isInitialized", false);
        ReflectionHelpers.setField(Robot.getInstance(context), "isConnectedRobot", false);
    }

    private static Message frame(String text) throws Exception {
        Message m = new Message();
        m.parse(text);
        return m;
    }

    /** The last request the robot got. */
    private static Message lastSent() throws Exception {
        List<String> sent = FakeRobot.sent();
        // Returns only the newest entry, so it must be read right after the request it is meant to
        // show.
        return frame(sent.get(sent.size() - 1));
    }

    @Test
    public void globalMemoryReadFailureReachesTheListenerAsFail() throws Exception {
        connect();
        Base base = Base.getInstance(context);
        // sn is the serial number the reply has to carry in its third field for this listener to
        // be matched.
        int sn = base.readDataFromGlobalMemory("SYS_GLOVAR", (s, result, size, d1, d2, d3, ext) -> {
            results.add(result);
            return 0;
        });

        // The ninth field holds the result, and FAIL there is expected to reach the listener
        // unchanged.
        base.parse(frame("[ST]|[RES]|[" + sn + "]|[BASE_BLOCK]|[GLOBAL_MEMORY]|[OUT]|[NONE]|[NONE]|[FAIL]|[NONE]|[NONE]|[ED]"));

        assertEquals(List.of("FAIL"), results);
    }

    @Test
    public void filteredAndEmptyContactListsReachTheListener() throws Exception {
        // Runs without connect because the answer comes as a NOTIFIER report with serial 0, not as
        // a RES reply. The listener records "SUCCESS name" when a list came back and the bare
        // result when the list is null.
        Contact.getInstance(context).getContactList(Contact.CONTACT_NAME, "Ann", null,
                (result, list) -> results.add(list == null ? result : result + " " + list.get(0).getName()));

        // After 11011:9: come one contact's fields separated by _|X|_, starting with the name Ann.
        // In the next frame, nothing follows 11011:9:, which is the no-match case and is expected
        // as FAIL with a null list.
        Base.getInstance(context).parse(frame("[ST]|[REPORT]|[0]|[BASE_BLOCK]|[NOTIFIER]|[NONE]|[NONE]|[NONE]"
                + "|[11011:9:3_|X|_Ann_|X|_ann@mail.example_|X|_20_|X|_2_|X|_AAAA]|[0:0:0:0]|[NAME__|XX|__Ann]|[ED]"));
        // An all-friends request that finds nobody.
        Base.getInstance(context).parse(frame("[ST]|[REPORT]|[0]|[BASE_BLOCK]|[NOTIFIER]|[NONE]|[NONE]|[NONE]"
                + "|[11011:9:]|[0:0:0:0]|[NONE]|[ED]"));

        assertEquals(List.of("SUCCESS Ann", "FAIL"), results);
    }

    @Test
    public void moveItemReplyReachesItsListener() throws Exception {
        connect();
        ContentsCtrl contents = ContentsCtrl.getInstance(context);
        contents.moveItem("7", "ORDER", "1", "2", "3", (sn, data1, data2) -> {
            results.add(data1);
            return 0;
        });
        Message request = lastSent();

        // Copies the sent request's serial number and sub-commands so the reply matches the
        // pending moveItem call.
        contents.parse(frame("[ST]|[RES]|[" + request.getSn() + "]|[CONTENTS_CTRL]|[CONTENTS_MANAGE]|[" + request.getSubCmd1()
                + "]|[" + request.getSubCmd2() + "]|[NONE]|[SUCCESS]|[NONE]|[NONE]|[ED]"));

        assertEquals(List.of("SUCCESS"), results);
    }

    @Test
    public void powerOffLeavesAPartAlreadyOffOff() throws Exception {
        connect();
        HardwareCommon hardware = HardwareCommon.getInstance(context);
        // Power-off is a read-modify-write: a GET is sent first, and only its reply leads to the
        // SET.
        hardware.setCTRLPowerOff(HardwareCommon.PowerWheel, null);
        Message get = lastSent();

        // The GET reply lists seven part states. The expected SET, 0:1:1:1:1:0:1, clears only the
        // first state and leaves the sixth, already 0, at 0.
        hardware.parse(frame("[ST]|[RES]|[" + get.getSn() + "]|[HARDWARE_COMMON]|[CTRL_POWER]|[GET]|[NONE]|[NONE]"
                + "|[SUCCESS]|[1:1:1:1:1:0:1]|[NONE]|[ED]"));

        assertEquals("SET", lastSent().getSubCmd1());
        assertEquals("0:1:1:1:1:0:1", lastSent().getData1());
    }

    @Test
    public void cradleMoveCarriesTheCradleTarget() throws Exception {
        connect();
        Location.getInstance(context).requestMoveToCradle(null, null);

        assertEquals("24002:8:POSITION_MOVEMENT", lastSent().getData1());
        // reserved2 is read as an array, and its first entry must carry the cradle move command.
        assertEquals("GOTOCRADLE 0 0", lastSent().getReserved2()[0]);
    }

    @Test
    public void detectionReportsWithNothingFoundGiveEmptyArrays() throws Exception {
        ImageProcessing image = ImageProcessing.getInstance(context);
        image.startMultipleFaceDetection(null, faces -> {
            results.add("faces " + faces.length);
            return 0;
        });
        image.startMotionDetection(null, motions -> {
            results.add("motions " + motions.length);
            return 0;
        });
        image.startARTagDetection(null, tags -> {
            results.add("tags " + tags.length);
            return 0;
        });

        // Each string fills two fields, the command and its sub-command, such as FACE_DETECT then
        // MULTIPLE. A 0 and an empty data field follow, which is the nothing-found report that
        // must give zero-length arrays.
        for (String detect : new String[]{"FACE_DETECT]|[MULTIPLE", "MOTION_DETECT]|[NONE", "AR_TAG_DETECT]|[NONE"}) {
            image.parse(frame("[ST]|[REPORT]|[0]|[IMAGE_PROCESSING]|[" + detect + "]|[NONE]|[NONE]|[0]|[]|[NONE]|[ED]"));
        }

        assertEquals(List.of("faces 0", "motions 0", "tags 0"), results);
    }
}
