/*
 * Builds a list of "code, quantity" rows from scanned or typed input and keeps it in
 * RegitData/POrder.rpo on external storage. Enter in the code field confirms a code, and Enter in
 * the quantity field then appends a row; with the switch on, the code alone appends a row with
 * quantity 1. Tapping a row offers to delete it and long-pressing it edits its quantity, both
 * through the shared selectedItem and place fields. onCreate reloads POrder.rpo and onPause writes
 * it back. The export buttons first remove older exported .rpo files, then write a timestamped
 * copy, which the Bluetooth path hands to a share chooser.
 */
package com.elrolor.www.popartner;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends AppCompatActivity
{
    /**
     * Captured so the anonymous listeners below can build dialogs, where `this` would be the
     * listener object.
     */
    final Context context = this;
    public static String selectedItem;
    /**
     * Index of the row last tapped or long-pressed; the YES handler and the edit dialog act on
     * this index, not on the text in selectedItem.
     */
    public int place;
    /**
     * Each entry has the form "code, qty". It is the adapter's backing list, so every change is
     * followed by notifyDataSetChanged to refresh the ListView.
     */
    ArrayList<String> listItems;
    ArrayAdapter<String> adapter;
    ListView listView;
    /**
     * Null or empty means no code is waiting for a quantity.
     */
    public static String confirmedCode;
    public static String qtyText;
    /**
     * Hint shown in the quantity box; the switch listener replaces it with a text for each mode.
     */
    public static String sayQty = "Enter Quantity....";
    /**
     * When true, Enter in the code field appends the row with quantity 1 and skips the quantity
     * box.
     */
    public boolean alwaysOne = false;
    /**
     * Path of the last exported file, relative to the external storage root; enableBluetooth
     * resolves it against that root.
     */
    public String invFile;
    public EditText result;
    public Switch switch2;
    /**
     * Created on the first beep and kept for later beeps.
     */
    ToneGenerator toneGen;


    @Override

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.displaywide);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the screen on while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts with the soft keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ColorDrawable myColor = new ColorDrawable(Color.parseColor("#191919"));
        getSupportActionBar().setBackgroundDrawable(myColor);

        EditText scannedCode = findViewById(R.id.editText_barCode);
        EditText qtyBox = findViewById(R.id.editText_qty);
        listView = findViewById(R.id.listView);
        listItems = new ArrayList<String>();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems);
        listView.setAdapter(adapter);
        switch2 = findViewById(R.id.switch2);

        // Gets its YES/NO buttons further down and is reused by every row tap, so all delete
        // dialogs share those handlers.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
        TextView lineCount = findViewById(R.id.textView_cnt);
        AlertDialog.Builder infoAlert = new AlertDialog.Builder(MainActivity.this);


        qtyBox.setText("");
        scannedCode.setText("");
        // Static fields can outlive a recreated activity, so a code confirmed before must not pair
        // with a new quantity.
        confirmedCode = null;
        scannedCode.requestFocus();

        //Permissions:
        if (!isStoragePermissionGranted())
        {
            infoAlert.setTitle("User Permission Required");
            infoAlert.setMessage("Your Android Device Requires that you Set this App's Storage Permissions to ON (Application Manager Setting).");
            infoAlert.setCancelable(true);
            infoAlert.setNeutralButton("OK", null);
            infoAlert.show();
        }
        //Open last unsaved POrder if available:
        readFile("POrder.rpo");

        int itemsize = listItems.size();
        // The counter is set only for a non-empty list; for 3 loaded rows it reads "-3-".
        if (itemsize > 0)
        {
            String strCount = Integer.toString(itemsize);
            lineCount.setText("-" + strCount + "-");
        }


        scannedCode.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event)
            {
                // Both key down and key up reach this listener; acting only on ACTION_UP handles
                // one press once.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {

                    // confirmedCode is static and the quantity listener reads it later. A code must be
                    // confirmed here before a quantity Enter can pair with it, and each add uses it up.
                    confirmedCode = scannedCode.getText().toString();
                    confirmedCode = confirmedCode.trim();

                    // A blank or all-space code only beeps and clears the field.
                    if (confirmedCode.equals(""))
                    {
                        scannedCode.setText("");
                        beep();
                    }
                    else
                        {
                            if (alwaysOne)
                            {
                                // Taken before the add as size + 1, which equals the size after
                                // it: 4 rows become 5 and the counter reads "-5-".
                                int itemsize = listItems.size() + 1;
                                listItems.add(confirmedCode + ", 1");
                                confirmedCode = null;
                                adapter.notifyDataSetChanged();
                                qtyBox.setText("");
                                qtyBox.setHint(sayQty);
                                scannedCode.setText("");
                                String strCount = Integer.toString(itemsize);
                                lineCount.setText("-" + strCount + "-");
                                // Consuming Enter keeps the key from doing anything further in the
                                // code field.
                                return true;
                            }
                            else
                            {
                                // Writes back the trimmed code and moves focus to the quantity
                                // box, where the second Enter completes the row.
                                scannedCode.setText(confirmedCode);
                                qtyBox.setText("");
                                qtyBox.setHint(sayQty);
                                qtyBox.requestFocus();
                            }
                        }
                }
                // Other keys, and key-down events, are not consumed and keep their normal
                // handling.
                return false;
            }

        });


        qtyBox.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    float postQty = 0;
                    qtyText = qtyBox.getText().toString();
                    qtyText = qtyText.trim();

                    // Rejects Enter in the quantity box unless a code was confirmed first, so a
                    // quantity never lands without a code.
                    if (qtyText.equals("") || confirmedCode == null || confirmedCode.equals(""))
                    {
                        qtyBox.setText("");
                        beep();
                    }
                    else
                        {
                            try
                            {
                                // Parsing only validates the text; the row stores qtyText as
                                // typed, so "2.50" stays "2.50".
                                postQty = Float.parseFloat(qtyText);
                            }
                            catch (Exception e)
                            {
                                beep();
                                qtyBox.setText("");
                                qtyBox.requestFocus();
                                return false;
                            }
                            // Negative quantities are refused with a beep and the box is cleared
                            // for another try.
                            if (postQty < 0)
                            {
                                beep();
                                qtyBox.setText("");
                                qtyBox.requestFocus();
                            }
                            else if (qtyText.length() > 6)
                            {
                                beep();
                                qtyBox.setText("");
                                qtyBox.requestFocus();
                            }
                            else
                            {
                            int itemsize = listItems.size() + 1;
                            // For code "ABC123" and quantity "2.5" the row becomes "ABC123, 2.5".
                            listItems.add(confirmedCode + ", " + qtyText);
                            // Clearing the code means a second quantity Enter beeps until a new
                            // code is confirmed.
                            confirmedCode = null;
                            adapter.notifyDataSetChanged();
                            qtyBox.setText("");
                            scannedCode.setText("");
                            scannedCode.requestFocus();
                            qtyBox.setHint(sayQty);

                            String strCount = Integer.toString(itemsize);
                            lineCount.setText("-" + strCount + "-");
                            return true;
                            }
                        }
                }
                return false;
            }
        });


        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Switching on also stops touch focus on the quantity box, since quantities are
                // not typed in that mode.
                if (isChecked) {
                    alwaysOne = true;
                    sayQty = "Quantity = 1";
                    qtyBox.setFocusableInTouchMode(false);
                } else {
                    alwaysOne = false;
                    sayQty = "Enter/Scan Quantity....";
                    qtyBox.setFocusableInTouchMode(true);
                }
                qtyBox.setHint(sayQty);
                // Either way focus returns to the code field, ready for the next scan.
                scannedCode.requestFocus();
            }
        });


        // A tap asks through builder1 whether to delete the row; the YES handler below does the
        // removal.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // selectedItem and place are shared by the click, long-click and YES handlers, so
                // each dialog acts on the row tapped last.
                selectedItem = listItems.get(position);
                place = position;
                // The prompt text is prepended here, so selectedItem no longer holds the row
                // itself; the YES handler relies only on place.
                selectedItem = "Do You Want To Remove Item:" + "\n" + selectedItem;
                builder1.setTitle("Deleting Item");
                builder1.setMessage(selectedItem);
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                // Holds the raw row here, which the OK handler later cuts at its comma.
                selectedItem = listItems.get(position);
                place = position;

                LayoutInflater li = LayoutInflater.from(context);

                // Inflated with no parent view; the dialog becomes its host through setView.
                View promptsView = li.inflate(R.layout.prompts, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                //Set prompts_xml to alertdialog builder
                alertDialogBuilder.setView(promptsView);
                final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);


                // Not cancelable, so only OK or Cancel closes the dialog.
                alertDialogBuilder.setCancelable(false)

                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {

                                        String mystr = userInput.getText().toString();
                                        mystr = mystr.trim();

                                        // On empty input this clears the main quantity box, not
                                        // the dialog field, and the row is left unchanged.
                                        if (mystr.equals(""))
                                        {
                                            qtyBox.setText("");
                                            beep();
                                            dialog.cancel();
                                            Toast.makeText(getApplicationContext(), "Careful - User Input Error", Toast.LENGTH_LONG).show();
                                        }
                                        else
                                            {
                                                float postQty = 0;
                                                try
                                                {
                                                    // A non-numeric entry returns early with a warning
                                                    // and leaves the row as it was.
                                                    postQty = Float.parseFloat(mystr);
                                                }
                                                catch (Exception e)
                                                {
                                                    beep();
                                                    dialog.cancel();
                                                    Toast.makeText(getApplicationContext(), "Careful - User Input Error", Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                if (postQty < 0)
                                                {
                                                    beep();
                                                    dialog.cancel();
                                                    Toast.makeText(getApplicationContext(), "No Negative Numbers", Toast.LENGTH_LONG).show();
                                                }
                                                else if (mystr.length() > 6)
                                                {
                                                    beep();
                                                    dialog.cancel();
                                                    Toast.makeText(getApplicationContext(), "Careful - User Input Error", Toast.LENGTH_LONG).show();
                                                }
                                                else {
                                                    // Cuts at the last comma so codes containing commas
                                                    // keep them: "A,B, 5" with new quantity "7" becomes
                                                    // "A,B, 7".
                                                    int position = selectedItem.lastIndexOf(',');
                                                    selectedItem = selectedItem.substring(0, position);

                                                    // Replaces the row in place at the stored index, so
                                                    // its position in the list stays the same.
                                                    listItems.set(place, selectedItem + ", " + mystr);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                // Show it
                alertDialog.show();
                // return the click handled
                return true;
            }
        });


        builder1.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // A real row index deletes that one row; INVALID_POSITION instead clears the whole
                // list and the counter.
                if (place != AdapterView.INVALID_POSITION)
                {
                    scannedCode.setText("");
                    // Removes by index, then the counter is recomputed from the new size: 5 rows
                    // become "-4-".
                    listItems.remove(place);
                    adapter.notifyDataSetChanged();
                    int itemsize = listItems.size();
                    String strCount = Integer.toString(itemsize);
                    lineCount.setText("-" + strCount + "-");

                    Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
                else
                {
                    listItems.clear();
                    adapter.notifyDataSetChanged();
                    lineCount.setText("");
                    dialog.dismiss();
                }
            }
        });

        builder1.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });


        infoAlert.setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });


    }//End of onCreate


    @Override
    protected void onPause()
    {
        super.onPause();

        // A non-empty list is saved, and so is an empty one over an older POrder.rpo, so rows
        // deleted one by one do not come back on the next start.
        if (listItems.size() > 0 || new File(Environment.getExternalStorageDirectory() + "/RegitData/POrder.rpo").exists())
        {
            //Save off to POrder.rpo:
            writeToFile("POrder.rpo");
        }
    }


    /**
     * Creates RegitData when missing and then writes every row followed by CRLF. Rows "A1, 2" and
     * "B7, 1" give "A1, 2\r\nB7, 1\r\n", and an empty list gives an empty file. When mkdirs fails
     * nothing is written and only a toast appears; both branches otherwise do the same work. Any
     * IOException is shown as a toast instead of being thrown.
     */
    public void writeToFile(String fileName)
    {
        try
        {
            File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/");
            if (!sdCard.exists())
            {
                if (!sdCard.mkdirs())
                {
                    Toast.makeText(this, "Cannot write to External Storage.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    if (fileName == "POrder.bak")
                    {
                        Toast.makeText(getApplicationContext(), "Backing Up to 'POrder.bak'", Toast.LENGTH_SHORT).show();
                    }
                    else
                        {
                        Toast.makeText(getApplicationContext(), "Saving", Toast.LENGTH_SHORT).show();
                        }

                    File myFile = new File(sdCard, fileName);
                    if (myFile.exists() == false)
                    {
                        myFile.createNewFile();
                    }
                    // FileWriter without append truncates the file, so each save replaces the
                    // earlier contents.
                    FileWriter myOutWriter = new FileWriter(myFile);
                    for (final String str : listItems)
                    {
                        myOutWriter.write(str + "\r\n");
                    }
                    myOutWriter.close();
                }
            }
            else
            {
                if (fileName == "POrder.bak")
                {
                    Toast.makeText(getApplicationContext(), "Backing Up to 'POrder.bak'", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Saving", Toast.LENGTH_SHORT).show();
                }

                File myFile = new File(sdCard, fileName);
                if (myFile.exists() == false)
                {
                    myFile.createNewFile();
                }
                FileWriter myOutWriter = new FileWriter(myFile);
                for (final String str : listItems)
                {
                    myOutWriter.write(str + "\r\n");
                }
                myOutWriter.close();
            }
        }
        catch(IOException e)
        {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }//End of writeToFile.

    /**
     * Empties the list, then adds each line of RegitData/fileName as one row, without checking the
     * "code, qty" form. A missing file leaves the list empty. An IOException is swallowed, keeping
     * the rows read up to that point.
     */
    public void readFile(String fileName)
    {
        if (listItems.size() > 0)
        {
            listItems.clear();
            adapter.notifyDataSetChanged();
        }
        FileInputStream fis = null;
        String line = null;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/";
        File file = new File(path, fileName);
        if (file.exists())
        {

            try
            {
                fis = new FileInputStream(new File(path + fileName));
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);
                while ((line = bufferedReader.readLine()) != null) {
                    listItems.add(line);
                }
                fis.close();
                bufferedReader.close();
                adapter.notifyDataSetChanged();
            } catch (IOException e)
            {
            }
        }
    }//End of readFile.



    /**
     * Below API 23 storage permission is granted at install time, so only newer devices need the
     * runtime check.
     */
    public  boolean isStoragePermissionGranted()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
                {
                    return false;
                }
        }
        else
            {
                return true;
            }
    }

    /**
     * Clears the list after a confirmation; an empty list only beeps.
     */
    public void button1_onclick(View view)
    {
        TextView lineCount = findViewById(R.id.textView_cnt);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);

        if (listItems.size() > 0)
        {
            builder1.setTitle("Are You Sure?");
            builder1.setMessage("This will clear the list and delete the 'POrder.rpo' file!");
            builder1.setPositiveButton("YES", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The backup is written before the list is cleared because writeToFile saves
                    // listItems. POrder.bak survives deleteAllinv, since that method only removes
                    // names ending in "rpo".
                    writeToFile("POrder.bak");
                    deleteAllinv();
                    listItems.clear();
                    adapter.notifyDataSetChanged();
                    lineCount.setText("");
                    dialog.dismiss();
                }
            });

            builder1.setNegativeButton("NO", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder1.create();
            alert.show();
        }
        else
            {
                beep();
            }
    }

    /**
     * Order matters: older exports are removed first, then the timestamped copy and POrder.rpo are
     * written, and invFile is set before sharing reads it.
     */
    public void button2_onclick(View view) //Send - Bluetooth.
    {
        deleteAllNotINVinv();

        // Day of month without padding, then time, all joined by colons: on the 5th at 14:03:22
        // the file is "PO5:14:03:22.rpo". Two exports in the same second share a name, and the
        // later one overwrites the earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("d:HH:mm:ss");
        Date now = new Date();
        String strDate = sdf.format(now);
        strDate = "PO" + strDate + ".rpo";
        writeToFile(strDate);
        //Save off to POrder.rpo:
        writeToFile("POrder.rpo");
        invFile = "RegitData/" + strDate;
        sendViaBluetooth();
    }



    /**
     * Same export as button2_onclick, but it ends with a toast naming the file instead of sharing
     * it.
     */
    public void button_file_onclick(View view)
    {
        deleteAllNotINVinv();

        SimpleDateFormat sdf = new SimpleDateFormat("d:HH:mm:ss");
        Date now = new Date();
        String strDate = sdf.format(now);
        strDate = "PO" + strDate + ".rpo";
        writeToFile(strDate);
        //Save off to POrder.rpo:
        writeToFile("POrder.rpo");
        invFile = "RegitData/" +strDate;
        Toast.makeText(getApplicationContext(), "File Saved As:  " +invFile, Toast.LENGTH_LONG).show();
        Toast.makeText(getApplicationContext(), "File Saved As:  " +invFile, Toast.LENGTH_LONG).show();
    }



    public void beep()
    {
        // Creates the ToneGenerator on the first call and reuses it to play an 800 ms tone on the
        // alarm stream.
        if (toneGen == null)
        {
            toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, 250);
        }
        toneGen.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 800);
    }
    /**
     * Parses strArg as a float. A parse failure beeps and returns 0, and text over 7 characters
     * beeps and returns 0 even when it parses: "12.5" gives 12.5, "abc" gives 0, "12345678" gives
     * 0. The key handlers above apply their own 6-character limit instead.
     */
    public float testQty(String strArg)
    {
        float seqFloat=0;
        try
        {
            seqFloat = Float.parseFloat(strArg);
        }
        catch(Exception e)
        {
            beep();

        }

        if (strArg.length() > 7)
        {
            beep();
            seqFloat = 0;
        }

        return (seqFloat);
    }

    /**
     * Flips only the flag; the switch position, the hint and the quantity box focus mode stay as
     * they were.
     */
    public void switchAlwaysOne()
    {
        if (alwaysOne)
        {
            alwaysOne = false;
        }
        else {
            alwaysOne = true;
        }

    }

    /**
     * Returns the index of the first comma in selectedItem, or -1 when there is none.
     */
    public int getLastComma()
    {
        return selectedItem.indexOf(',');
    }

    /**
     * Deletes every file in RegitData whose name ends in "rpo", POrder.rpo included:
     * "PO5:14:03:22.rpo" and "POrder.rpo" go, "POrder.bak" stays.
     */
    public void deleteAllinv()
    {
        File myDir = new File(Environment.getExternalStorageDirectory() + "/RegitData/");
        int i;
        String lastThree;
        String[] children = myDir.list();
        // list() gives null when RegitData is absent or unreadable, and then there is nothing to delete.
        for (i = 0; children != null && i < children.length; i++)
        {
            lastThree = children[i].substring(children[i].length()-3);
            if (lastThree.equals("rpo"))
            {
                new File(myDir, children[i]).delete();
            }
        }
    }//End of deleteAllinv.

    /**
     * Deletes the files ending in "rpo" except those whose names start with "POr", so POrder.rpo
     * stays while exports like "PO5:14:03:22.rpo" are removed.
     */
    public void deleteAllNotINVinv()
    {
        File myDir = new File(Environment.getExternalStorageDirectory() + "/RegitData/");
        if (myDir.exists())
        {
            int i;
            String lastThree;
            String[] children = myDir.list();
            for (i = 0; i < children.length; i++) {
                lastThree = children[i].substring(children[i].length() - 3);
                String firstThree = children[i].substring(0,3);
                // Files starting with "POr" (POrder.*) are kept
                if(firstThree.equals("POr"))
                {
                    // Overwriting the suffix makes the "rpo" test below fail, which is how POr
                    // files are spared.
                    lastThree="xxx";
                }

                if (lastThree.equals("rpo"))
                {
                    new File(myDir, children[i]).delete();
                }
            }
        }
    }//End of deleteAllNotINVinv.


    public void sendViaBluetooth()
    {
        // getDefaultAdapter returns null on devices with no Bluetooth hardware.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            Toast.makeText(this, "Bluetooth is not supported on this device.", Toast.LENGTH_LONG).show();
        }
        else {
            enableBluetooth();
        }
    }

    protected void enableBluetooth()
    {
        // Builds a send intent for the exported file, limited to the com.android.bluetooth
        // package, and opens it through a chooser titled "Share file".
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // invFile is relative, so with "RegitData/PO5:14:03:22.rpo" this resolves to that file
        // under the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), invFile);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.android.bluetooth");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(sharingIntent, "Share file"));
    }

}
