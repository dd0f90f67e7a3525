/*
 * Shows purchasable packages. It shows either the one package named by the package_id extra (plus
 * package 1 when that package has type 2) or every available package whose parentId equals the
 * parent_package_id extra. The list is rebuilt, sorted by level then title, and given a fresh
 * adapter on every onResume. Pressing back goes up the package tree by starting a new instance for
 * the selected package's parent. Purchase results arriving in onActivityResult are passed to
 * PurchaseHandler, whose callback registers the billing listeners on this activity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import models.PackageItem;

import helpers.PurchaseHandler;

import billingconnection.BillingListeners;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import adapters.PackageListAdapter;

public class BuyPackagesActivity extends BaseActivity {

    public PackageListAdapter packageAdapter;
    public RecyclerView packagesRecyclerView;
    /**
     * Static copy of the current language code, set again on every onResume.
     */
    public static String languageCode = "en";

    /**
     * Set only when a package_id is given; it stays null when children are listed, and
     * onBackPressed then just finishes.
     */
    public PackageItem selectedPackage;
    /**
     * 0 means the extra was absent. Both ids arrive as string extras and are parsed with
     * Integer.parseInt, which throws NumberFormatException on non-numeric text.
     */
    public int packageId = 0;
    public int parentPackageId = 0;

    public ArrayList packages = new ArrayList<>();


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_packages);


        Intent intent = getIntent();
        if (intent.hasExtra("parent_package_id")) {
            parentPackageId = Integer.parseInt(intent.getStringExtra("parent_package_id"));
        }

        if (intent.hasExtra("package_id")) {
            packageId = Integer.parseInt(intent.getStringExtra("package_id"));
        }


        linearBuyPackages.setVisibility(View.GONE);

        // Set description message for base package
        TextView baseMessageView = findViewById(R.id.txt_basePackagePrice);
        baseMessageView.setText(getLocalizedString(BuyPackagesActivity.this, R.string.activity_buy_package_base_package_desc));
    }


    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        // The parent intent is built up front but used only for packages above level 0.
        Intent parentIntent = null;
        parentIntent = new Intent(BuyPackagesActivity.this, BuyPackagesActivity.class);

        if (selectedPackage == null) {
            finish();
            return;
        }

        // Example: a selected package with level 1 and parentId 5 starts a new screen with
        // parent_package_id "5". That screen has no package_id, so it lists the packages whose
        // parentId is 5.
        if (selectedPackage.level == 0) {
            finish();
        } else {
            parentIntent.putExtra("parent_package_id", "" + selectedPackage.parentId);
            parentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(parentIntent);
        }
    }


    @Override
    public final void onDownloadFinished(){
        super.onDownloadFinished();

        packageAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result gets a new PurchaseResultCallback.
        PurchaseHandler.instance.onActivityResult(requestCode, resultCode, data, new PurchaseResultCallback());
    }


    @Override
    public final void onResume() {
        super.onResume();

        BuyPackagesActivity.languageCode = getLanguageCode();


        // The list is rebuilt from scratch on each resume; the child branch replaces the list
        // object entirely.
        packages.clear();

        // If package is specified return it
        if (packageId != 0) {

            selectedPackage = (PackageItem) PackageItem.packagesById.get(packageId);
            packages.add(selectedPackage);

            // For packages of type 2, also add package 1
            if (selectedPackage.type == 2) {

                PackageItem trialPackage = (PackageItem) PackageItem.packagesById.get(1);
                packages.add(trialPackage);
            }

            // If no package is specified, then display children
        } else {

            // Filters a copy of availablePackages. When no parent id was passed, parentPackageId
            // is 0 and packages with parentId 0 are listed.
            ArrayList newList = new ArrayList();
            newList.addAll(PackageItem.availablePackages);
            ArrayList childPackages = new ArrayList();
            for (PackageItem item : (ArrayList<PackageItem>) newList) {
                if (item.parentId == parentPackageId) {
                    childPackages.add(item);
                }
            }
            packages = childPackages;

        }


        // finish() does not return from this method, so the sort and adapter setup below still run
        // with the empty list.
        if (packages.size() == 0) {
            finish();
        }

        Collections.sort(packages, new PackageComparator());


        packagesRecyclerView = (RecyclerView) findViewById(R.id.recycler_buyPackage);
        packageAdapter = new PackageListAdapter(this, packages);
        packageAdapter.notifyDataSetChanged();
        packagesRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        packagesRecyclerView.setAdapter(packageAdapter);

    }

    // Receives the result of a purchase forwarded from onActivityResult
    private final class PurchaseResultCallback implements Function1<BillingListeners, Unit> {
        /**
         * Registers the BillingListeners handed back by PurchaseHandler on this activity;
         * Unit.INSTANCE is the required return value of a Kotlin Function1 returning Unit.
         */
        @Override
        public Unit invoke(BillingListeners listeners) {
            PurchaseHandler.setListeners(BuyPackagesActivity.this, listeners);
            return Unit.INSTANCE;
        }
    }

    /**
     * Sorts by level ascending, then by getSortTitle ignoring case. Example: a level-0 "Gold"
     * comes before a level-1 "Basic", and within level 1 "advanced" comes before "Basic".
     */
    private static final class PackageComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            PackageItem first = (PackageItem) obj1;
            PackageItem second = (PackageItem) obj2;


            if (first.level > second.level) {
                return 1;
            } else if (first.level < second.level) {
                return -1;
            }

            int result = first.getSortTitle().compareToIgnoreCase(second.getSortTitle());

            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }

            return 0;
        }
    }

}
