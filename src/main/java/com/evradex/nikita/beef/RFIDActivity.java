/*
 * Shows the user's discount as an encrypted QR code and, when an NFC tag is scanned, sends the
 * tag's text to the server as the user's table. onCreate sends devices without NFC to
 * NoNfcActivity; otherwise it draws the QR code through showDiscount and passes the launching
 * intent to handleIntent. onResume and onPause turn foreground dispatch on and off, so tags
 * scanned while this screen is in front arrive through onNewIntent. NdefReaderTask reads the tag's
 * first text record off the main thread, and TablesQueries sends that text, with the stored "name"
 * preference, in a PUT request; a JSON reply sets the seated flag in MyApplication. askForWaiter
 * calls the waiters endpoint through newtask only once that flag is set.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class RFIDActivity extends BaseActivity {

    /**
     * Preferences file read here for the "id" and "name" entries; NdefReaderTask and newtask
     * declare the same name again, so all three must change together.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * Only NDEF_DISCOVERED intents whose MIME type equals this value are read; any other type gets
     * the "wrong mime type" toast.
     */
    public static final String MIME_TEXT_PLAIN = "text/plain";
    /**
     * Log tag used when a text record's encoding cannot be decoded in NdefReaderTask.
     */
    public static final String TAG = "NfcDemo";

    /**
     * Null when the device has no NFC hardware; onCreate then calls finish, and Android skips
     * onResume and onPause after a finish in onCreate, so the lifecycle methods never use a null
     * adapter.
     */
    private NfcAdapter mNfcAdapter;

    @Override
    int getContentViewId() {
        return R.layout.activity_rfid;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.action_nfc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            // Stop here, we definitely need NFC
            Toast.makeText(this, "This device doesn't support NFC.", Toast.LENGTH_LONG).show();
            // Hands over to NoNfcActivity and returns, so nothing below runs with a null adapter.
            final Intent i = new Intent();
            i.setClass(getApplicationContext(), NoNfcActivity.class);
            startActivity(i);
            finish();
            return;
        }

        // Drawn before the NFC state check, so the discount and QR code appear even when NFC is
        // switched off.
        showDiscount(this);

        // Initialize UI
        TextView tv = (TextView) findViewById(R.id.textView_explanation);
        // An adapter that is present but switched off still lets the screen open; only the
        // explanation text changes, and the disabled adapter delivers no tags until NFC is turned
        // on.
        if (!mNfcAdapter.isEnabled()) {
            tv.setText("NFC is disabled.");
        } else {
            tv.setText(R.string.explanation);
        }
        //Nfc activity if is called from another activity
        handleIntent(getIntent());

    }

    /**
     * Shows the discount and, as a QR code, the client id, discount and time encrypted for the
     * waiters' scanner, in the screen's discount and img_result_qr views.
     */
    static void showDiscount(Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(
                MY_PREFS_NAME, Context.MODE_PRIVATE);
        // The discount from MyApplication is a fraction; multiplying by 100 and casting to int
        // truncates it to a whole percent, e.g. 0.157 gives 15.7 and shows 15%.
        String name = prefs.getString("id", "No name defined");//"No name defined" is the default value.
        ((TextView) activity.findViewById(R.id.discount)).setText(String.format(activity.getResources().getString(R.string.discount_qr) + (int) (((MyApplication) activity.getApplication()).getDiscount() * 100.0)) + "%");

        // Seconds since the epoch, not milliseconds, written into the payload as a decimal string.
        long tt = System.currentTimeMillis() / 1000;
        String timestamp = ((Long) tt).toString();
        // The string's raw bytes in the platform charset become the key; AES accepts only 16, 24
        // or 32 byte keys, and any other length makes cipher.init throw into the outer catch.
        String keyy = "AES_KEY_16_BYTES";
        byte[] decodedKey = keyy.getBytes();
        // The plaintext is semicolon-terminated key=value pairs, e.g.
        // clientId=abc;discountValue=15;timestamp=<seconds>; with the "id" preference, or its
        // default text, as the client id.
        String value1 = "clientId=" + name + ";discountValue=" + (int) (((MyApplication) activity.getApplication()).getDiscount() * 100.0) + ";timestamp=" + timestamp + ";";
        System.out.println("valueencc " + value1);
        try {
            byte[] plainText = value1.getBytes();
            SecretKeySpec sskey = new SecretKeySpec(decodedKey, "AES");
            // PKCS5 padding rounds the plaintext up to a multiple of 16 bytes, so a 45-byte
            // payload encrypts to 48 bytes, which Base64 turns into 64 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sskey);
            byte[] encrypted = cipher.doFinal(plainText);
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; removing
            // them keeps the ciphertext on one line inside the quotes after appId=2;value=.
            String value = "appId=2;value=" + "\"" + Base64.encodeToString(encrypted, Base64.DEFAULT).replaceAll("\n", "") + "\"";
            System.out.println("valueenc " + value);
            QRCodeWriter writer = new QRCodeWriter();
            try {
                // The QR code is requested at 512 by 512, but the bitmap below takes its size from
                // the returned matrix instead of assuming it.
                BitMatrix bitMatrix = writer.encode(value, BarcodeFormat.QR_CODE, 512, 512);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 is enough because every pixel is pure black or white; filling it with
                // setPixel takes 262,144 calls for a 512 by 512 matrix.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                ((ImageView) activity.findViewById(R.id.img_result_qr)).setImageBitmap(bmp);
            } catch (WriterException e) {
                // On a WriterException the image view keeps whatever it showed before.
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any other failure, such as cipher setup, is only printed; the discount text set
            // above stays on screen, but the QR image is not updated.
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreate with the launching intent and from onNewIntent with scanned tags; any
     * other action, such as a plain launch, ends after the toast.
     */
    private void handleIntent(Intent intent) {
        Toast.makeText(this, "handleintent", Toast.LENGTH_LONG).show();
        String action = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            // For NDEF_DISCOVERED, getType carries the MIME type of the tag's first record.
            String type = intent.getType();
            if (MIME_TEXT_PLAIN.equals(type)) {

                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // The tag is read on a background thread; the task holds the activity only weakly.
                new NdefReaderTask(this).execute(tag);

            } else {
                Toast.makeText(this, "wrong mime type", Toast.LENGTH_LONG).show();
            }
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

            // In case we would still use the Tech Discovered Intent
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // getTechList returns fully qualified class names, so the name of Ndef is compared
            // against them.
            String[] techList = tag.getTechList();
            String searchedTech = Ndef.class.getName();

            // The break starts at most one reader task per tag, even if the list repeats a tech.
            for (String tech : techList) {
                if (searchedTech.equals(tech)) {
                    new NdefReaderTask(this).execute(tag);
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MyApplication) this.getApplication()).sendPageViewed("NFC");
        // NfcAdapter allows foreground dispatch only while the activity is resumed, so it is
        // enabled here and disabled in onPause before super.onPause.
        setupForegroundDispatch(this, mNfcAdapter);
    }

    @Override
    public void onPause() {
        // Must come before super.onPause; once the activity leaves the foreground, dispatch can no
        // longer be disabled correctly.
        stopForegroundDispatch(this, mNfcAdapter);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onNewIntent does not replace getIntent(), so the new intent is passed straight to
        // handleIntent.
        handleIntent(intent);
    }

    public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        // Points back at the same activity class with FLAG_ACTIVITY_SINGLE_TOP, so a scan reaches
        // the running instance through onNewIntent instead of starting a new one.
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);

        // Null intent filters and tech lists act as a wildcard, so every tag scanned while this
        // activity is in front is delivered to it.
        adapter.enableForegroundDispatch(activity, pendingIntent, null, null);

    }

    public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        adapter.disableForegroundDispatch(activity);
    }

    /**
     * Reads the first well-known text record from a tag's cached NDEF message in the background,
     * then on the main thread passes its text to TablesQueries as the table value.
     */
    private static class NdefReaderTask extends AsyncTask<Tag, Void, String> {

        public static final String MY_PREFS_NAME = "MyPrefsFile";
        /**
         * Held weakly so that a pending read does not keep a closed activity from being
         * garbage-collected.
         */
        WeakReference<Activity> activity;
        NdefReaderTask(Activity context) {
            activity = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Tag... params) {
            // Only the first tag given to execute is read.
            Tag tag = params[0];

            // Ndef.get returns null for a tag without NDEF support, so the task ends with no
            // result.
            Ndef ndef = Ndef.get(tag);

            if (ndef == null) {
                return null;
            }

            // The cached message is the one read when the tag was discovered, so this call needs
            // no connection or I/O with the tag.
            NdefMessage ndefMessage = ndef.getCachedNdefMessage();
            // an empty tag has no message to read
            if (ndefMessage == null) {
                return null;
            }

            NdefRecord[] records = ndefMessage.getRecords();
            // Records are checked in order and the first TNF_WELL_KNOWN record of type RTD_TEXT is
            // returned; if its encoding is unsupported, the loop goes on to the next text record.
            for (NdefRecord ndefRecord : records) {
                if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
                    try {
                        return readText(ndefRecord);
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "Unsupported Encoding", e);
                    }
                }
            }
            return null;
        }

        private String readText(NdefRecord record) throws UnsupportedEncodingException {

            // A text record's payload is one status byte, then the language code, then the text.
            byte[] payload = record.getPayload();



            // Bit 7 of the status byte selects the encoding: clear means UTF-8, set means UTF-16.
            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";


            // The low six bits of the status byte hold the language code length
            int languageCodeLength = payload[0] & 63;



            // Skips the status byte and the language code; e.g. payload 02 'e' 'n' 'H' 'i' gives a
            // code length of 2 and decodes "Hi" from offset 3 with a count of 5 - 2 - 1 = 2.
            return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result, from a non-NDEF tag, an empty tag or a tag with no text record, sends
            // nothing.
            if (result != null) {
                // The tag text becomes strings[0], the table, and the stored "name" becomes
                // strings[1], the Authenth header in TablesQueries.
                new TablesQueries(activity.get()).execute(result, activity.get().getSharedPreferences(
                        MY_PREFS_NAME, Context.MODE_PRIVATE).getString("name", "No name defined"));//"No name defined" is the default value.

            }
        }

    }

    /**
     * Click handler for the waiter button; until a tag scan has seated the user it only shows a
     * dialog asking them to tag in, and both of its outcomes just show a toast.
     */
    public void askForWaiter(View v) {

        if (!((MyApplication) this.getApplication()).getInTable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RFIDActivity.this);
            builder.setTitle("Are you sure?");
            builder.setMessage("Tag yourself using nfc");
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    Toast.makeText(getApplicationContext(), "Confirmed", Toast.LENGTH_LONG).show();
                }
            });
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_LONG).show();

                }
            });
            builder.show();

        } else {
            // The seated flag is set by TablesQueries after a successful table request.
            new newtask().execute();

        }
    }

    /**
     * A non-static inner class, so it calls the activity's getApplication and getSharedPreferences
     * directly; it posts to the waiters endpoint and shows the reply or the error as a toast.
     */
    class newtask extends AsyncTask<String, Void, String> {

        private Exception exception;
        Context context;
        public static final String MY_PREFS_NAME = "MyPrefsFile";

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            String result;
            try {
                URL url;
                // The server base address comes from MyApplication.getIp, and the endpoint path is
                // appended to it.
                url = new URL(((MyApplication)getApplication()).getIp() + "/users/waiters/");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                final SharedPreferences prefs = getSharedPreferences(
                        MY_PREFS_NAME, Context.MODE_PRIVATE);
                String name = prefs.getString("name", "No name defined");//"No name defined" is the default value.

                // The stored "name", or its default text, is sent as the Authenth header value.
                urlConnection.setRequestProperty("Authenth", name);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestMethod("POST");

                // Nothing is put into this object, so the request body is always {}.
                JSONObject rr = new JSONObject();
                urlConnection.setDoOutput(true);
                System.out.println(rr.toString());

                StringBuilder sb = new StringBuilder();

                // getOutputStream connects, so every request property and the method must already
                // be set; setting them after this point throws.
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(rr.toString());
                wr.flush();
                wr.close();

                // Only a 200 reply body is read; for any other code sb stays empty, the parse
                // below throws, and the result becomes the exception's text.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    reader.close();
                    System.out.println("" + sb.toString());


                } else {
                    System.out.println(urlConnection.getResponseMessage());
                }
                // Parsing the body again also rejects a reply that is not a JSON object, which
                // ends in the catch.
                JSONObject jj = new JSONObject(sb.toString());
                result = jj.toString();


            } catch (Exception e) {

                // Any failure is returned as the exception's toString, so onPostExecute always has
                // some text to show.
                result = "" + e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread and shows either the server's JSON or the error text as a
            // short toast.
            Context context = getApplicationContext();
            CharSequence text = result;
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();

        }

    }

    /**
     * Sends a PUT with the body {"table": <tag text>} and strings[1] as the Authenth header, and
     * returns the reply's JSON or the text of an exception.
     */
    static class TablesQueries extends AsyncTask<String, Void, String> {

        private Exception exception;
        WeakReference<Activity> activity;
        TablesQueries(Activity context) {
            activity = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            String result;
            try {
                URL url;
                // If the weakly held activity has already been collected, get() returns null; the
                // resulting exception is caught and returned as text.
                url = new URL(((MyApplication)activity.get().getApplication()).getIp()+"/info/put_user/");

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Authenth", strings[1]);
                urlConnection.setRequestMethod("PUT");
                JSONObject rr = new JSONObject();
                // For example, a tag reading 12 sends {"table":"12"}.
                rr.put("table", strings[0]);
                urlConnection.setDoOutput(true);
                System.out.println(rr.toString());

                StringBuilder sb = new StringBuilder();

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(rr.toString());
                wr.flush();
                wr.close();

                // As in newtask, a non-200 reply leaves sb empty, so parsing fails and the result
                // becomes the error text.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    reader.close();
                    System.out.println("" + sb.toString());

                } else {
                    System.out.println(urlConnection.getResponseMessage());
                }
                JSONObject jj = new JSONObject(sb.toString());
                result = jj.toString();

            } catch (Exception e) {

                // The error text is not JSON, so onPostExecute will not seat the user.
                result = "" + e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // Any exception here, including a collected activity, is swallowed and leaves the
            // seated flag unchanged.
            try {
                // A failed request (or a non-200 answer) is not JSON and seats nobody.
                new JSONObject(result);
                ((MyApplication)activity.get().getApplication()).setInTable(true);
                // When MyApplication's isFromBucket flag is set, a successful seating also closes
                // this activity.
                if (((MyApplication)activity.get().getApplication()).isFromBucket()) {
                    activity.get().finish();
                }
            } catch (Exception e) {
            }
        }
    }

}
