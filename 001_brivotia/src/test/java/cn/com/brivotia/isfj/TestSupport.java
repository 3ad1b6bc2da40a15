package cn.com.brivotia.isfj;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Shared by the tests: a config written to a folder, and the fixed SM2 CA of the console program
 * (TestSM2EnvelopFunc), whose certificate expired in 2014.
 */
public final class TestSupport {
    public static final String SM2_CA_CERT = "MIIBUjCB+KADAgECAgYBABAQAQIwDAYIKoEcz1UBg3UFADAvMREwDwYDVQQDDAhiamNhdGVzdDENMAsGA1UECgwEYmpjYTELMAkGA1UEBhMCY24wHhcNMTQwODIwMDc0NjU0WhcNMTQwODMwMDc0NjU0WjAvMREwDwYDVQQDDAhiamNhdGVzdDENMAsGA1UECgwEYmpjYTELMAkGA1UEBhMCY24wWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAASe2IRQoy0eJrJF2gEnc8lteB3K0D7u6/D38yRsh8f9TMDmBEjbWuD/yn5daEheJJVznAD+YkQbDf2CmYOaPCchMAwGCCqBHM9VAYN1BQADRwAwRAIgQ3dHdLWJKieqD4HxRhD0Jk5z0fLyFfoSk0LeowjvUZUCIHRBorcsnh2wPaLYy46yAvNK4Xghj4B/P/t+A1ZvYF4Q";
    public static final String SM2_CA_KEY = "AIVU9bhnkCHTQ5w52qWUzkSLUn40Qr8hQX6wxeDdIx+k";
    public static final String DN = "C=CN,CN=test,O=ISFJ";

    private TestSupport() {
    }

    /** Writes the lines as the config file in dir and initializes the library with it. */
    public static Path initialize(Path dir, String... lines) throws IOException {
        Path config = dir.resolve("isec.properties");
        Files.write(config, Arrays.asList(lines));
        Isec.initialize(config.toString());
        return config;
    }
}
