package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {

    /** Robolectric creates the manifest's application, and the app reads its resources through it. */
    @Test
    public void applicationFromManifestReadsResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppModule);
        assertTrue(AppModule.getBool(R.bool.ENTRY));
        assertEquals("jp.ne.melriro.mobile.fileprovider", AppModule.getStrings(R.string.file_provider_authorities));
    }

    /** A log line is formatted from its resource with the caller's argument. */
    @Test
    public void logLineIsFormattedWithItsArgument() {
        assertTrue(AppModule.getStrings(R.string.log_fail_parse_xml, 3).contains("3"));
    }
}
