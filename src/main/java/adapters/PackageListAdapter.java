/*
 * Lists PackageItem rows for BuyPackagesActivity. hasChildren scans the static availablePackages
 * for any package whose parentId equals this item's id. A parent package opens its sub-packages on
 * a row tap and hides the buy button. A package with no sub-packages shows the buy button, and its
 * row tap does nothing. Buying goes through PurchaseHandler with a PurchaseRequest.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;

import helpers.PurchaseHandler;

import kotlin.Unit;

import models.PackageItem;

import purchase.PurchaseRequest;

import java.util.ArrayList;

/**
 * One row per package: title, description and price. A package with sub-packages opens them in
 * a new BuyPackagesActivity; any other package is bought through the billing client.
 */
public class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.PackageHolder> {
    public final BuyPackagesActivity activity;
    public final ArrayList packages;

    public PackageListAdapter(BuyPackagesActivity activity, ArrayList packages) {
        this.activity = activity;
        this.packages = packages;
    }

    @Override
    public PackageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackageHolder(LayoutInflater.from(activity).inflate(R.layout.item_package, parent, false));
    }

    @Override
    public void onBindViewHolder(PackageHolder holder, int position) {
        final PackageItem item = (PackageItem) packages.get(position);
        // Text is localized with the screen's static languageCode.
        holder.titleText.setText(G.localize(item.title, BuyPackagesActivity.languageCode));
        holder.descriptionText.setText(G.localize(item.description, BuyPackagesActivity.languageCode));
        // Concatenating an empty string turns the price into text.
        holder.priceText.setText(item.price + "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap on a package with no sub-packages does nothing; buying needs the
                // button.
                if (hasChildren(item)) {
                    Intent intent = new Intent(activity, BuyPackagesActivity.class);
                    // The id is sent as a string extra.
                    intent.putExtra("parent_package_id", "" + item.id);
                    activity.startActivity(intent);
                }
            }
        });
        // hasChildren scans the whole list again here, a second time in each bind.
        holder.buyButton.setVisibility(hasChildren(item) ? View.GONE : View.VISIBLE);
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the package key and the current game id as text. The
                // callback registers the listeners it gets and returns Unit.INSTANCE, as a Kotlin
                // function type needs.
                PurchaseHandler.getInstance(activity).purchaseProduct(activity,
                        new PurchaseRequest(item.key, BaseActivity.currentGameId + "", ""),
                        listeners -> {
                            PurchaseHandler.setListeners(activity, listeners);
                            return Unit.INSTANCE;
                        });
            }
        });
    }

    public static boolean hasChildren(PackageItem item) {
        // Package 7 has children if any available package has parentId 7; the scan stops at the
        // first match.
        for (PackageItem other : PackageItem.availablePackages) {
            if (other.parentId == item.id) {
                return true;
            }
        }
        // An empty availablePackages list always gives false.
        return false;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public static class PackageHolder extends RecyclerView.ViewHolder {
        public final TextView titleText, descriptionText, priceText;
        public final Button buyButton;

        public PackageHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_packageTitle);
            descriptionText = itemView.findViewById(R.id.txt_packageDescription);
            priceText = itemView.findViewById(R.id.txt_packagePrice);
            buyButton = itemView.findViewById(R.id.btn_buyPackage);
        }
    }
}
