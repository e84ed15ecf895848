import org.junit.After;

/**
 * A test class whose tests each start the MIDlet in the emulator, stopped after each test.
 */
public abstract class EmulatorTest {
    protected Emulator emu;

    @After
    public void stopEmulator() {
        if (emu != null) {
            emu.stop();
        }
    }
}
