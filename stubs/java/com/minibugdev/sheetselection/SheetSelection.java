// Stand-in for minibugdev's SheetSelection: a bottom sheet listing items, the selected one in
// bold, with an optional drag handle and search box. Tapping an item hands it and its position
// to the listener and closes the sheet. Its views are made in code.
package com.minibugdev.sheetselection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class SheetSelection extends BottomSheetDialogFragment {
    private Builder builder;
    private LinearLayout rows;
    private TextView notFoundView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder isn't saved with the fragment, so a sheet brought back by the system closes.
        if (builder == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 16, 32, 32);
        if (builder == null) {
            return root;
        }
        if (builder.showDraggedIndicator) {
            View handle = new View(context);
            handle.setBackgroundColor(Color.LTGRAY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(96, 12);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = 16;
            root.addView(handle, params);
        }
        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextSize(20f);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(titleView);
        }
        if (builder.searchEnabled) {
            EditText search = new EditText(context);
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    showRows(s.toString());
                }
            });
            root.addView(search);
        }
        notFoundView = new TextView(context);
        notFoundView.setText(builder.searchNotFoundText);
        root.addView(notFoundView);
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        root.addView(scroll);
        showRows("");
        return root;
    }

    /** Lists the items whose text contains the query, ignoring case. */
    private void showRows(String query) {
        rows.removeAllViews();
        for (int i = 0; i < builder.items.size(); i++) {
            SheetSelectionItem item = builder.items.get(i);
            if (!item.getValue().toLowerCase().contains(query.toLowerCase())) {
                continue;
            }
            final int position = i;
            TextView row = new TextView(getContext());
            row.setText(item.getValue());
            row.setTextSize(16f);
            row.setPadding(0, 24, 0, 24);
            row.setTypeface(i == builder.selectedPosition ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (item.getIcon() != null) {
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
                row.setCompoundDrawablePadding(24);
            }
            row.setOnClickListener(v -> {
                if (builder.onItemClickListener != null) {
                    builder.onItemClickListener.invoke(item, position);
                }
                dismiss();
            });
            rows.addView(row);
        }
        notFoundView.setVisibility(rows.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Stand-in for SheetSelection.Builder; it shows the sheet on the activity it is made with. */
    public static class Builder {
        private final FragmentManager fragmentManager;
        private String title;
        private List<SheetSelectionItem> items = new ArrayList<>();
        private int selectedPosition = -1;
        private boolean showDraggedIndicator;
        private boolean searchEnabled;
        private String searchNotFoundText;
        private Function2<SheetSelectionItem, Integer, Unit> onItemClickListener;

        public Builder(Context context) {
            fragmentManager = context instanceof FragmentActivity
                    ? ((FragmentActivity) context).getSupportFragmentManager() : null;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder items(List<SheetSelectionItem> items) {
            this.items = items;
            return this;
        }

        public Builder selectedPosition(int position) {
            this.selectedPosition = position;
            return this;
        }

        public Builder showDraggedIndicator(boolean show) {
            this.showDraggedIndicator = show;
            return this;
        }

        public Builder searchEnabled(boolean enabled) {
            this.searchEnabled = enabled;
            return this;
        }

        public Builder searchNotFoundText(String text) {
            this.searchNotFoundText = text;
            return this;
        }

        public Builder onItemClickListener(Function2<SheetSelectionItem, Integer, Unit> listener) {
            this.onItemClickListener = listener;
            return this;
        }

        /** Shows a sheet with this builder's settings; without an activity to show it on it does nothing. */
        public void show() {
            if (fragmentManager == null) {
                return;
            }
            SheetSelection sheet = new SheetSelection();
            sheet.builder = this;
            sheet.show(fragmentManager, "SheetSelection:TAG");
        }
    }
}
