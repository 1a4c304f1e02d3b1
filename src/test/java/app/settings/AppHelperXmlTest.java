package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The server answers' XML, read into path-keyed value lists as the activation and cloud jobs read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppHelperXmlTest {

    @Test
    public void answerIsReadIntoPathKeyedValueLists() {
        Hashtable settings = new Hashtable();
        AppHelper.parseXmlSettings(settings, "junk before <Response><ResponseName> Kiosk 1 </ResponseName>"
                + "<List><Item>a</Item><Item><![CDATA[b<c]]></Item><Item>   </Item></List>"
                + "<Empty/><Result attr=\"x\">true</Result></Response>");

        assertEquals("Kiosk 1", AppHelper.getListItem(settings, "ResponseResponseName", 0));
        assertEquals("a", AppHelper.getListItem(settings, "ResponseListItem", 0));
        assertEquals("b<c", AppHelper.getListItem(settings, "ResponseListItem", 1));
        assertNull(AppHelper.getListItem(settings, "ResponseListItem", 2));
        assertEquals("true", AppHelper.getListItem(settings, "ResponseResult", 0));
        assertNull(AppHelper.getListItem(settings, "ResponseEmpty", 0));
    }

    @Test
    public void malformedOrEmptyAnswersLeaveTheSettingsUnchanged() {
        Hashtable settings = new Hashtable();
        AppHelper.parseXmlSettings(settings, "");
        AppHelper.parseXmlSettings(settings, "no markup at all");
        AppHelper.parseXmlSettings(settings, "<Response><Open>");
        assertTrue(settings.isEmpty());
        assertNull(AppHelper.getListItem(null, "Response", 0));
    }
}
