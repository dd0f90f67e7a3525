/*
 * Shows the contact screen: a version label and six icons that open a WhatsApp chat, a Telegram
 * profile or the phone dialer for the translator and for the developer. The two static helpers
 * start the intent from the activity passed in and show an error dialog when the start fails;
 * makePhoneCall only opens the dialer.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

public class ContactUsActivity extends BaseActivity {
    public TextView appVersionText;
    public ImageView translatorWhatsAppImage, translatorTelegramImage, developerTelegramImage, developerWhatsAppImage, developerPhoneCallImage, translatorPhoneCallImage;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // Hides the toolbar inherited from BaseActivity on this screen.
        linearToolbar.setVisibility(View.GONE);
        appVersionText = findViewById(R.id.txt_appVersion);
        // The localized label is joined to a fixed version number with a space; the version is not
        // read from the package.
        String appVersion = getLocalizedString(G.context, R.string.activity_contact_us_app_version_txt) + " 1.36";
        appVersionText.setText(appVersion);

        translatorWhatsAppImage = findViewById(R.id.img_appTranslatorWhatsApp);
        translatorTelegramImage = findViewById(R.id.img_appTranslatorTelegram);
        developerTelegramImage = findViewById(R.id.img_appDeveloperTelegram);
        developerWhatsAppImage = findViewById(R.id.img_appDeveloperWhatsApp);
        developerPhoneCallImage = findViewById(R.id.img_appDeveloperPhoneCall);
        translatorPhoneCallImage = findViewById(R.id.img_appTranslatorPhoneCall);
        // Each icon is wired to one helper with a fixed number or id.
        translatorWhatsAppImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWhatsApp(ContactUsActivity.this, "+989000000001");
            }
        });
        developerWhatsAppImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWhatsApp(ContactUsActivity.this, "+989000000002");
            }
        });
        translatorTelegramImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTelegram(ContactUsActivity.this, "example_translator");
            }
        });
        developerTelegramImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTelegram(ContactUsActivity.this, "example_developer");
            }
        });
        developerPhoneCallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makePhoneCall("09000000002");
            }
        });
        translatorPhoneCallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makePhoneCall("09000000001");
            }
        });
    }
    /**
     * Builds a web URI from the number with an empty text parameter and starts ACTION_VIEW. If no
     * app can handle it, startActivity throws and the catch shows the not-installed dialog.
     * Strings come from G.context because the method is static.
     */
    public static void openWhatsApp(ContactUsActivity activity, String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://wa.me/" + phoneNumber + "/?text="));
            activity.startActivity(intent);
        }
        catch (Exception e) {
            showErrorDialog(getLocalizedString(G.context, R.string.dialog_app_not_installed_title), getLocalizedString(G.context, R.string.dialog_whatsApp_not_installed_desc));
        }
    }
    /**
     * Same pattern as openWhatsApp, using a Telegram profile URI built from the id.
     */
    public static void openTelegram(ContactUsActivity activity, String id) {
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://telegram.me/" + id));
            activity.startActivity(intent);
        }
        catch (Exception e){
            showErrorDialog(getLocalizedString(G.context, R.string.dialog_app_not_installed_title), getLocalizedString(G.context, R.string.dialog_Telegram_not_installed_desc));
        }
    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in but places no call. Uri.fromParts
     * builds the tel URI and encodes the number. Unlike the two helpers above, this has no catch.
     */
    private void makePhoneCall(String phoneNumber){
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
    }
}
