/*
 * Shows the token and coin prices, the user's token count and the referral token and coin amounts,
 * and offers a button to the profile screen. All values are read once in onCreate from appState
 * and BaseActivity.userTokens, so the text does not update while the screen stays open.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

public class TokenIntroductionActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_introduction);

        TextView currentTokenPriceText = findViewById(R.id.txt_currentTokenPrice);
        // The prices are turned into strings and placed into the formatted resource text, token
        // price first and coin price second.
        currentTokenPriceText.setText(getString(R.string.activity_token_introduction_txt_token_price,
                appState.tokenPrice + "",
                appState.coinPrice + ""));

        TextView tokenCountText = findViewById(R.id.txt_tokenCount);
        // Appending "" hands setText a String, because the int overload of setText would treat the
        // number as a string resource id.
        tokenCountText.setText(BaseActivity.userTokens + "");

        TextView referralTokenCount = findViewById(R.id.txt_referralTokenCount);
        referralTokenCount.setText(getString(R.string.activity_token_introduction_txt_referral_token_count,
                appState.referralTokens + "",
                appState.referralCoins + ""));

        Button btnGoToProfile = findViewById(R.id.btn_goToProfile);
        btnGoToProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(currentActivity, ProfileActivity.class);
                startActivity(intent);
                // finish() removes this screen, so pressing Back on the profile screen does not
                // return here.
                finish();
            }
        });
    }
}
