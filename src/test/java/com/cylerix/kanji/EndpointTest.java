/*
 * Checks how POROConfigs picks the server base address. The network country reported by the
 * telephony shadow and the switch call together choose between a US and a VN address. A stored
 * preference for the US address takes precedence over the built-in one. The download URLs are
 * built from whichever base is chosen.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import com.cylerix.jporolibs.config.POROConfigs;
import org.junit.Test;

/** POROConfigs: the endpoint by country, the switch, the setting over the constants. */
public class EndpointTest extends AppTest {
    /**
     * The two addresses the configuration is expected to return: the first for US, the second for
     * Vietnam.
     */
    private static final String US = "http://203.0.113.10:3000", VN = "http://203.0.113.20:3000";

    @Test
    public void endpointFollowsCountrySwitchAndSetting() {
        // Clearing preferences removes any saved endpoint or switch state from earlier tests.
        prefs().edit().clear().commit();
        POROConfigs.Companion configs = POROConfigs.Companion;
        assertEquals(VN, configs.getEndpoint(app)); // no country known
        country("US");
        assertEquals(US, configs.getEndpoint(app));
        // Switching moves a US device to the VN address; for a Vietnamese device the switched
        // state then gives US, so the switch persists and inverts the country's choice.
        configs.switchEndpoint();
        assertEquals(VN, configs.getEndpoint(app));
        country("vn");
        assertEquals(US, configs.getEndpoint(app));
        configs.switchEndpoint();
        assertEquals(VN, configs.getEndpoint(app));

        pointAt("http://127.0.0.1:8");
        // The stored US preference must win over the built-in US address.
        prefs().edit().putString("_PREF_NAME_ENDPOINT_US_", "http://127.0.0.1:9").commit();
        assertEquals("http://127.0.0.1:8/api/v1/mobile/file/get/?token=t", configs.getFileDownloadUrl(app, "t"));
        country("jp");
        // A Japanese device gets the US address here, taken from the stored preference.
        assertEquals("http://127.0.0.1:9/api/v1/mobile/static/get/?token=f&name=1.mp3",
                configs.getRelationSoundUrl(app, "f", "1.mp3"));
    }

    /**
     * Sets the country through the telephony shadow, which the endpoint choice reads.
     */
    private void country(String iso) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
    }
}
