package handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import models.AppRouter;

/**
 * Lists the maker's other apps; the chosen one's page opens in the browser.
 */
public final class OtherProductsClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public OtherProductsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String[] titles = new String[AppRouter.ourProducts.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = AppRouter.ourProducts.get(i).optString("title");
        }
        new AlertDialog.Builder(activity).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String link = AppRouter.ourProducts.get(which).optString("link");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        }).show();
    }
}
