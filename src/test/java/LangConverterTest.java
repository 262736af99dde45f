/*
 * Drives the LangConverter MIDlet through MicroEmulator's headless runner and checks the files it
 * writes. Class setup moves user.home to a temporary folder, so the emulated c: drive and its in
 * and out folders live there. Before each test the MIDlet is started and the test waits for its
 * three-item form. Each conversion fills the source path, target folder and mode, presses Ok, and
 * waits for the form to collapse to one result item. Waits poll shared static state because the
 * MIDlet runs on the emulator's own threads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator's headless phone and works its form as a user does.
 */
public class LangConverterTest {

    /**
     * Indexes of the choices in the ChoiceGroup at form position 2.
     */
    private static final int LANG_TO_TEXT = 0;
    private static final int TEXT_TO_LANG = 1;

    /** The phone's file:///c:/ on this computer. */
    private static File drive;

    private Form form;

    @BeforeClass
    public static void pointPhoneAtTemporaryFolder() throws IOException {
        File home = Files.createTempDirectory("phone").toFile();
        // Set before any MIDlet starts, so the emulator resolves its file system under the
        // temporary folder.
        System.setProperty("user.home", home.getPath());
        drive = new File(home, ".microemulator/filesystem/c:");
        assertTrue(new File(drive, "in").mkdirs() && new File(drive, "out").mkdirs());
    }

    @Before
    public void startMidlet() throws InterruptedException {
        LangConverter.dsp = null; // a phone starts each MIDlet in a fresh VM
        Headless.main(new String[] {"--usesystemclassloader",
                "--impl", "org.microemu.cldc.file.FileSystem", "LangConverter"});
        // Polls rather than trusting Headless.main to have finished startup; three items are
        // source field, target field and mode choice.
        waitFor(() -> LangConverter.dsp != null && LangConverter.dsp.getCurrent() instanceof Form
                && ((Form) LangConverter.dsp.getCurrent()).size() == 3);
        form = (Form) LangConverter.dsp.getCurrent();
    }

    @Test
    public void textToLangWritesOneRecordPerLine() throws Exception {
        // Mixes CRLF, a bare LF and a last line with no newline.
        Files.write(new File(drive, "in/note.txt").toPath(),
                "abАя\r\ncа\nend".getBytes("windows-1251"));

        convert("file:///c:/in/note.txt", TEXT_TO_LANG);

        assertEquals("\nГотово!", result());
        // writeUTF gives each expected record a two-byte length prefix followed by modified UTF-8.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream records = new DataOutputStream(expected);
        // As asserted here, the \r of the CRLF is stored as \n inside the record, and the
        // following \n ends the line.
        records.writeUTF("abАя\n");
        records.writeUTF("cа");
        records.writeUTF("end");
        assertArrayEquals(expected.toByteArray(),
                Files.readAllBytes(new File(drive, "out/note.txt.lang").toPath()));
    }

    @Test
    public void langToTextWritesEachRecordAsALine() throws Exception {
        try (DataOutputStream records = new DataOutputStream(
                Files.newOutputStream(new File(drive, "in/words.lang").toPath()))) {
            records.writeUTF("Мир");
            records.writeUTF("два\nтри");
        }

        convert("file:///c:/in/words.lang", LANG_TO_TEXT);

        assertEquals("\nГотово!", result());
        // The reverse mapping holds: every record ends with \n, and a \n inside a record is
        // written as \r, in windows-1251.
        assertArrayEquals("Мир\nдва\rтри\n".getBytes("windows-1251"),
                Files.readAllBytes(new File(drive, "out/words.lang.txt").toPath()));
    }

    @Test
    public void missingSourceReportsError() throws Exception {
        // No file is created at this path, so the error text is expected instead of a result.
        convert("file:///c:/in/missing.txt", TEXT_TO_LANG);

        assertEquals("\nПомилка!", result());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        press("Вихід");

        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof LangConverter));
    }

    /**
     * Relies on form order: 0 is the source field, 1 the target folder and 2 the mode. Output is
     * named from the source name plus .lang or .txt.
     */
    private void convert(String source, int mode) throws InterruptedException {
        ((TextField) form.get(0)).setString(source);
        ((TextField) form.get(1)).setString("file:///c:/out/");
        ((ChoiceGroup) form.get(2)).setSelectedIndex(mode, true);
        press("Ok");
        // One remaining item means the MIDlet has replaced the inputs with its result.
        waitFor(() -> form.size() == 1);
    }

    private String result() {
        return ((StringItem) form.get(0)).getText();
    }

    /** Presses the form's command with this label, as its soft key does. */
    private static void press(String label) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Finds the command by label on the current screen's UI, because the MIDlet owns the
        // Command objects.
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, display.getCurrent());
                return;
            }
        }
        fail("no command " + label);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 checks 100 ms apart, about 10 seconds. The assert checks once more, so a
        // condition that becomes true during the last sleep still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue("the phone did not get there in 10 seconds", condition.getAsBoolean());
    }
}
