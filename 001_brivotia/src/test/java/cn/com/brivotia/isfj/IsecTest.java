/*
 * Checks that initializing the library from a properties file fills in Config defaults for the
 * keys the file leaves out and registers the security provider under the configured name. It also
 * checks that a missing file or an unknown provider class comes out as an unchecked exception.
 */
package cn.com.brivotia.isfj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Security;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IsecTest {
    @TempDir
    Path dir;

    @Test
    void initializeLoadsDefaultsAndRegistersTheProvider() throws Exception {
        // Only IsReturnCert is written, so the provider name and white-box library path asserted
        // below come from defaults.
        TestSupport.initialize(dir, "IsReturnCert=0");

        assertEquals("INFOSEC", Config.getProviderName());
        assertEquals("0", Config.getIsReturnCert());
        assertEquals("wbsm4", Config.getWhiteBoxLibraryPath());
        assertNotNull(Security.getProvider("INFOSEC"));
        assertNotNull(MessageDigest.getInstance("SM3", Config.getProviderName()));
    }

    @Test
    void initializeFailsUncheckedOnAMissingFileOrProviderClass() {
        // The file is never written, so the path does not exist.
        assertThrows(RuntimeException.class, () -> Isec.initialize(dir.resolve("none.properties").toString()));

        RuntimeException e = assertThrows(RuntimeException.class,
                () -> TestSupport.initialize(dir, "Provider=no-such-provider"));
        // The class-loading failure is wrapped, so the ClassNotFoundException is the cause rather
        // than the thrown exception.
        assertInstanceOf(ClassNotFoundException.class, e.getCause());
    }
}
