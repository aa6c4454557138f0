/*
 * Builds each of the two dialog classes in a Robolectric application context, asks for no left
 * button and a yes or OK right button, and checks that the centre button shows that right button's
 * string resource.
 */
package global.ipl.daris.t1.iplcomponent.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import global.ipl.daris.t1.iplcomponent.R;
import kr.pe.dark.ijini.smartmonitordark.old_ui.TTSDialog;

/** The message dialogs' buttons: a lone right button takes the single slot with its own text. */
@RunWith(RobolectricTestRunner.class)
public class IplMessageDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void messageDialogWithOnlyARightButtonShowsItsText() {
        IplMessageDialog d = new IplMessageDialog(context);
        // With the left side set to none, the right button's label is expected in btn_center, not
        // in a right-hand button view.
        d.setButtonType(IplMessageDialog.LEFT_BUTTON_NONE, IplMessageDialog.RIGHT_BUTTON_YES);
        assertEquals(context.getString(R.string.yes), ((TextView) d.findViewById(R.id.btn_center)).getText().toString());
    }

    @Test
    public void ttsDialogWithOnlyARightButtonShowsItsText() {
        TTSDialog d = new TTSDialog(context);
        d.setButtonType(TTSDialog.LEFT_BUTTON_NONE, TTSDialog.RIGHT_BUTTON_OK);
        assertEquals(context.getString(R.string.ok), ((TextView) d.findViewById(R.id.btn_center)).getText().toString());
    }
}
