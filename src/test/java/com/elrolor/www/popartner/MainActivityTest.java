/*
 * Robolectric tests that start the app through the package manager's launch intent and drive
 * MainActivity as a user would, by typing into its boxes, tapping its list, switch and buttons,
 * and answering its dialogs. Each test then checks the list rows, the count label, beeps, toasts
 * and the files in the RegitData folder on external storage. Tests that need existing data write
 * seed files before calling launch(), because the activity reads them when it starts. launch()
 * sets the shared controller and activity fields, so it must run before any view helper is used.
 */
package com.elrolor.www.popartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.ActionBarContainer;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Each job of shared/JOBS.md, driven through MainActivity as the manifest's launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Kept so that a test can pause, stop and destroy the activity and then launch a new one,
     * which checks what survives a restart.
     */
    private ActivityController<? extends Activity> controller;
    private MainActivity activity;

    /**
     * Runs before every test, so the activity starts with storage granted unless a test denies the
     * permission before calling launch().
     */
    @Before
    public void grantStorage()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void launch() throws Exception
    {
        // The activity class is read from the manifest's launcher entry rather than named
        // directly, so the tests exercise whatever activity the app really starts with; setup()
        // then takes it through creation to the resumed, visible state.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elrolor.www.popartner");
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        // The cast throws ClassCastException if the launcher activity is not MainActivity, which
        // fails every test that launches.
        activity = (MainActivity) controller.get();
    }

    private static File dir()
    {
        // The folder where tests place seed files and read back what the activity writes.
        return new File(Environment.getExternalStorageDirectory(), "RegitData");
    }

    private static void write(String name, String text) throws Exception
    {
        // The folder may not exist on a fresh emulated storage, so it is created before each
        // write; mkdirs just returns false when it already exists.
        dir().mkdirs();
        Files.write(new File(dir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String name) throws Exception
    {
        return new String(Files.readAllBytes(new File(dir(), name).toPath()), StandardCharsets.UTF_8);
    }

    private <T extends View> T view(int id)
    {
        return activity.findViewById(id);
    }

    private void enter(int id, String text)
    {
        EditText box = view(id);
        box.setText(text);
        // Both the down and the up key event are sent, so the box receives a complete Enter key
        // press.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Mirrors the normal two-step entry: a code followed by Enter, then a quantity followed by
     * Enter.
     */
    private void scan(String code, String qty)
    {
        enter(R.id.editText_barCode, code);
        enter(R.id.editText_qty, qty);
    }

    /**
     * Joins the adapter's items with Arrays.toString; for example, the rows "A1, 2" and "B2, 3"
     * give "[A1, 2, B2, 3]". The comma inside each row makes this string ambiguous about the
     * number of rows, so tests also check count().
     */
    private String rows()
    {
        ListView list = view(R.id.listView);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++)
        {
            rows[i] = (String) list.getAdapter().getItem(i);
        }
        return Arrays.toString(rows);
    }

    private String count()
    {
        return ((TextView) view(R.id.textView_cnt)).getText().toString();
    }

    private static int beeps()
    {
        // Counts every tone the shadow has recorded, so tests compare running totals, with each
        // refused input adding one.
        return ShadowToneGenerator.getPlayedTones().size();
    }

    private static AlertDialog dialog()
    {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(int which)
    {
        dialog().getButton(which).performClick();
        // Idling the main looper runs the work posted by the button click before the caller
        // asserts on rows, files or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String poFile()
    {
        // Matches "PO", digits, then three colon-separated two-digit groups and ".rpo", e.g.
        // "PO9:10:11:12.rpo". Requiring exactly one match shows that older timed files were
        // removed when the new one was written.
        String[] names = dir().list((d, name) -> name.matches("PO\\d+:\\d\\d:\\d\\d:\\d\\d\\.rpo"));
        assertEquals(1, names.length);
        return names[0];
    }

    @Test
    public void startOpensPortraitWithLogoAndReadsBackTheLastList() throws Exception
    {
        // Rows are separated by CRLF, the same layout the activity itself writes in the save
        // tests.
        write("POrder.rpo", "A1, 2\r\nB2, 3\r\n");
        launch();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals(R.drawable.displaywide, shadowOf(bar.getLogo()).getCreatedFromResId());
        // ActionBarContainer has no public getter for its background, so its private mBackground
        // field is read by reflection.
        Field background = ActionBarContainer.class.getDeclaredField("mBackground");
        background.setAccessible(true);
        View container = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        assertEquals(0xFF191919, ((ColorDrawable) background.get(container)).getColor());
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals("[A1, 2, B2, 3]", rows());
        // The count label wraps the row count in dashes, and it stays blank when the list is
        // empty.
        assertEquals("-2-", count());
    }

    @Test
    public void startWithoutStoragePermissionShowsTheNotice() throws Exception
    {
        // This overrides the grant made in grantStorage, so the activity starts without storage
        // access, shows the notice and loads no rows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();

        assertEquals("User Permission Required", shadowOf(dialog()).getTitle().toString());
        assertEquals("[]", rows());
        assertEquals("", count());
    }

    @Test
    public void scanThenQuantityAddsRows() throws Exception
    {
        launch();
        EditText code = view(R.id.editText_barCode);
        EditText qty = view(R.id.editText_qty);

        // Surrounding spaces are trimmed from the code, and focus moves to the quantity box, which
        // shows the sayQty hint.
        enter(R.id.editText_barCode, " 4001 ");
        assertEquals("4001", code.getText().toString());
        assertTrue(qty.isFocused());
        assertEquals(MainActivity.sayQty, qty.getHint().toString());
        enter(R.id.editText_qty, "12");
        // A decimal quantity is accepted and appears in the row as typed.
        scan("4002", "2.5");

        assertEquals("[4001, 12, 4002, 2.5]", rows());
        assertEquals("-2-", count());
        assertEquals("", code.getText().toString());
        assertEquals("", qty.getText().toString());
        assertTrue(code.isFocused());
        assertEquals(0, beeps());
    }

    @Test
    public void badCodeOrQuantityBeepsAndAddsNothing() throws Exception
    {
        launch();

        // There are five beeps in all: one for the blank code and one for each of the four refused
        // quantities (empty, non-numeric, negative, seven digits). None of them adds a row, and
        // the quantity box is cleared.
        enter(R.id.editText_barCode, "  ");
        assertEquals(1, beeps());
        scan("4001", "");
        scan("4001", "ten");
        scan("4001", "-1");
        scan("4001", "1234567");

        assertEquals(5, beeps());
        assertEquals("[]", rows());
        assertEquals("", count());
        assertEquals("", ((EditText) view(R.id.editText_qty)).getText().toString());
    }

    @Test
    public void quantityWithoutANewCodeBeepsAndAddsNothing() throws Exception
    {
        launch();
        // A quantity with no pending code beeps. After a row is completed, a second quantity
        // without a new code beeps again, so only one row results.
        enter(R.id.editText_qty, "5");
        scan("4001", "2");
        enter(R.id.editText_qty, "3");

        assertEquals(2, beeps());
        assertEquals("[4001, 2]", rows());
    }

    @Test
    public void quantityOneSwitchAddsEachCodeAtOnce() throws Exception
    {
        launch();
        Switch one = view(R.id.switch2);
        EditText qty = view(R.id.editText_qty);

        // With the switch on, the quantity box cannot take focus in touch mode and each code is
        // added at once with quantity 1. After switching it off, a code waits for a quantity, as
        // the unchanged rows after 4003 show.
        one.performClick();
        assertEquals("Quantity = 1", qty.getHint().toString());
        assertFalse(qty.isFocusableInTouchMode());
        enter(R.id.editText_barCode, "4001");
        enter(R.id.editText_barCode, "4002");
        assertEquals("[4001, 1, 4002, 1]", rows());
        assertEquals("-2-", count());

        one.performClick();
        assertEquals("Enter/Scan Quantity....", qty.getHint().toString());
        assertTrue(qty.isFocusableInTouchMode());
        enter(R.id.editText_barCode, "4003");
        assertEquals("[4001, 1, 4002, 1]", rows());
        enter(R.id.editText_qty, "7");
        assertEquals("[4001, 1, 4002, 1, 4003, 7]", rows());
        assertEquals("-3-", count());
    }

    private void tapRow(int position)
    {
        ListView list = view(R.id.listView);
        // Builds the row's view from the adapter and passes the position as both position and id,
        // as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void tappingARowDeletesItOnYesOnly() throws Exception
    {
        write("POrder.rpo", "A1, 2\r\nB2, 3\r\nC3, 4\r\n");
        launch();

        tapRow(1);
        assertEquals("Deleting Item", shadowOf(dialog()).getTitle().toString());
        assertEquals("Do You Want To Remove Item:\nB2, 3", shadowOf(dialog()).getMessage().toString());
        // Answering No leaves all three rows. Yes then removes only the tapped middle row.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[A1, 2, B2, 3, C3, 4]", rows());

        tapRow(1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[A1, 2, C3, 4]", rows());
        assertEquals("-2-", count());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        tapRow(0);
        press(AlertDialog.BUTTON_POSITIVE);
        tapRow(0);
        press(AlertDialog.BUTTON_POSITIVE);
        // After the last two rows are deleted, a restart shows an empty list, so deletion is
        // written to storage and is not only held in memory.
        controller.pause().stop().destroy();
        launch();
        assertEquals("[]", rows());
    }

    private EditText longPressRow(int position)
    {
        ListView list = view(R.id.listView);
        // Calls the long-click listener directly with no row view and requires it to report the
        // press as handled, then returns the input box inside the edit dialog.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
        return dialog().findViewById(R.id.editTextDialogUserInput);
    }

    @Test
    public void longPressReplacesTheQuantityAfterTheLastComma() throws Exception
    {
        // The second row holds two commas. The edit replaces only the text after the last comma,
        // so "A,12" is kept, and " 5 " is trimmed to "5".
        write("POrder.rpo", "A1, 2\r\nA,12, 3\r\n");
        launch();

        longPressRow(1).setText(" 5 ");
        press(AlertDialog.BUTTON_POSITIVE);
        longPressRow(0).setText("0.5");
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals("[A1, 0.5, A,12, 5]", rows());
        assertEquals(0, beeps());
    }

    @Test
    public void badEditInputWarnsAndKeepsTheRow() throws Exception
    {
        write("POrder.rpo", "A1, 2\r\n");
        launch();

        // Empty, non-numeric and seven-digit inputs each show the input-error toast, and a
        // negative number shows its own toast. Each of these four adds a beep, and none changes
        // the row.
        for (String input : new String[] {"", "five", "1234567"})
        {
            longPressRow(0).setText(input);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals("Careful - User Input Error", ShadowToast.getTextOfLatestToast());
        }
        longPressRow(0).setText("-3");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("No Negative Numbers", ShadowToast.getTextOfLatestToast());
        assertEquals(4, beeps());

        longPressRow(0).setText("9");
        // Cancel closes the dialog without applying the typed 9.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertEquals("[A1, 2]", rows());
    }

    @Test
    public void clearBacksUpAndDeletesOnYesOnly() throws Exception
    {
        write("POrder.rpo", "A1, 2\r\nB2, 3\r\n");
        // A seeded timed file shows that clearing removes it too. After Yes, only POrder.bak
        // remains, holding the old list's exact text.
        write("PO9:10:11:12.rpo", "old\r\n");
        launch();

        view(R.id.button1).performClick();
        assertEquals("Are You Sure?", shadowOf(dialog()).getTitle().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[A1, 2, B2, 3]", rows());

        view(R.id.button1).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[]", rows());
        assertEquals("", count());
        assertEquals("[POrder.bak]", Arrays.toString(dir().list()));
        assertEquals("A1, 2\r\nB2, 3\r\n", read("POrder.bak"));
    }

    @Test
    public void clearWithoutStorageFolderEmptiesTheList() throws Exception
    {
        launch();
        scan("4001", "12");
        File storage = Environment.getExternalStorageDirectory();
        // Replaces the external storage directory with a plain file, so the RegitData folder
        // cannot exist. Clearing must still empty the list on screen.
        assertTrue(storage.delete() && storage.createNewFile());

        view(R.id.button1).performClick();
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals("[]", rows());
        assertEquals("", count());
    }

    @Test
    public void clearWithNoRowsBeeps() throws Exception
    {
        launch();
        // With no rows, the button only beeps and no confirmation dialog appears.
        view(R.id.button1).performClick();

        assertEquals(1, beeps());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    /** Over an older timed file, scans two rows, clicks the button and checks both files it writes. */
    private String saveTwoRowsWith(int button) throws Exception
    {
        // This older timed file must be gone afterwards, because poFile() requires exactly one
        // match.
        write("PO99:00:00:00.rpo", "old\r\n");
        launch();
        scan("4001", "12");
        scan("4002", "3");

        view(button).performClick();

        String name = poFile();
        assertEquals("4001, 12\r\n4002, 3\r\n", read(name));
        assertEquals("4001, 12\r\n4002, 3\r\n", read("POrder.rpo"));
        return name;
    }

    @Test
    public void saveReplacesOlderTimedFilesAndWritesTheList() throws Exception
    {
        // Saving must leave an existing backup untouched.
        write("POrder.bak", "kept\r\n");
        String name = saveTwoRowsWith(R.id.button_file);

        assertEquals("kept\r\n", read("POrder.bak"));
        assertEquals("File Saved As:  RegitData/" + name, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendSavesAndSharesTheNewFileOverBluetooth() throws Exception
    {
        String name = saveTwoRowsWith(R.id.button2);

        // The share goes through a chooser that wraps a plain-text SEND aimed at the Bluetooth
        // package, with the newly saved timed file as its stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share file", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("com.android.bluetooth", send.getPackage());
        assertEquals(Uri.fromFile(new File(dir(), name)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sendWithoutBluetoothToastsAndStillSaves() throws Exception
    {
        // Bluetooth is reported as unsupported, so the activity shows a toast and starts nothing,
        // but the file is still saved.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        launch();
        scan("4001", "12");

        view(R.id.button2).performClick();

        assertEquals("Bluetooth is not supported on this device.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("4001, 12\r\n", read(poFile()));
    }

    @Test
    public void leavingTheScreenKeepsTheListForTheNextStart() throws Exception
    {
        launch();
        scan("4001", "12");
        scan("4002", "3");
        // Destroying the activity writes the list to POrder.rpo, and the next launch reads it
        // back.
        controller.pause().stop().destroy();

        assertEquals("4001, 12\r\n4002, 3\r\n", read("POrder.rpo"));
        launch();
        assertEquals("[4001, 12, 4002, 3]", rows());
        assertEquals("-2-", count());
    }

    @Test
    public void publicHelpersWorkAsTheirCommentsSay() throws Exception
    {
        launch();

        // testQty accepts up to seven digits silently. For eight digits or non-numeric text it
        // returns 0 and beeps once each.
        assertEquals(12.5f, activity.testQty("12.5"), 0f);
        assertEquals(1234567f, activity.testQty("1234567"), 0f);
        assertEquals(0, beeps());
        assertEquals(0f, activity.testQty("12345678"), 0f);
        assertEquals(0f, activity.testQty("x"), 0f);
        assertEquals(2, beeps());

        activity.switchAlwaysOne();
        assertTrue(activity.alwaysOne);
        activity.switchAlwaysOne();
        assertFalse(activity.alwaysOne);

        // selectedItem is static, so a test can set it directly without tapping a row first. A row
        // with no comma gives -1.
        MainActivity.selectedItem = "A,12, 3";
        assertEquals(1, activity.getLastComma());
        MainActivity.selectedItem = "A12";
        assertEquals(-1, activity.getLastComma());
    }
}
