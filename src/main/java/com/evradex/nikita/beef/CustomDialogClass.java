/*
 * Shows a title-less dialog with three buttons for ordering by delivery. Each click first copies
 * the order text from MyApplication to the clipboard. It then opens a Facebook page, an Instagram
 * profile, or an email chooser prefilled with that text, and finally dismisses the dialog. The
 * Facebook and Instagram intents prefer the installed app and fall back to the website when the
 * package is not found.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class CustomDialogClass extends Dialog implements
        View.OnClickListener {

    /**
     * The hosting activity, kept to reach MyApplication for the order text.
     */
    public Activity c;
    public Dialog d;
    public Button facebook, instagram, email;

    public CustomDialogClass(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delivery_dialog);
        facebook = (Button) findViewById(R.id.btn_facebook);
        instagram = (Button) findViewById(R.id.btn_instagram);
        facebook.setOnClickListener(this);
        instagram.setOnClickListener(this);
        email = (Button) findViewById(R.id.btn_email);
        email.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The copy happens before the switch, so the order text can be pasted even into the
        // Facebook and Instagram targets, whose intents carry no order text.
        setClipboard(getContext(), ((MyApplication) c.getApplication()).getOrderTxt());
        switch (v.getId()) {
            case R.id.btn_facebook:
                // Failures to start the activity, such as no app handling the intent, are
                // swallowed and the dialog still closes.
                try {
                    getContext().startActivity(getOpenFacebookIntent(getContext()));
                } catch (Exception e) {
                }
                break;

            case R.id.btn_instagram:
                try {
                    getContext().startActivity(getOpenInstagramIntent(getContext()));
                } catch (Exception e) {
                }
                break;
            case R.id.btn_email:
                try {
                    getContext().startActivity(getOpenEmailIntent(getContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    public Intent getOpenFacebookIntent(Context context) {

        try {
            // getPackageInfo throws NameNotFoundException when the app is absent, which selects
            // the browser URL in the catch.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/pg/SampleRestaurant"));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pg/SampleRestaurant"));
        }
    }

    public Intent getOpenInstagramIntent(Context context) {

        try {
            Uri uri = Uri.parse("http://instagram.com/_u/samplerestaurant");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            context.getPackageManager().getPackageInfo("com.instagram.android", 0);
            // Pinning the package makes the installed app handle the profile link instead of a
            // browser or chooser.
            likeIng.setPackage("com.instagram.android");
            return likeIng;
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/samplerestaurant"));
        }
    }

    public Intent getOpenEmailIntent(Context context) throws Exception {
        String txt = ((MyApplication) c.getApplication()).getOrderTxt();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // SENDTO with a bare mailto: URI limits handlers to email apps; recipient, subject and
        // body travel as extras.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"manager@restaurant.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Заказать с доставкой");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Хочу заказать доставку. Заказ:\n\n" + txt);
        return Intent.createChooser(emailIntent, "Send email via...");
    }

    private void setClipboard(Context context, String text) {
        // Before Honeycomb only the text-based ClipboardManager exists; later versions take a
        // labelled ClipData.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            android.content.ClipData data = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(data);
        }
    }
}
