/*
 * Binds each row of a RecyclerView to one JSONObject of the list, reading the amount, the date and
 * one detail field chosen at construction. RowHolder looks up its three TextViews once for each
 * row it creates.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.TokenSpentDetailsActivity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One row per spent-token transaction: amount, date and detail (the bank number the tokens were
 * paid to).
 */
public class SpentDetailAdapter extends RecyclerView.Adapter<SpentDetailAdapter.RowHolder> {
    public final Activity activity;
    public final ArrayList items;
    public final String detailField;

    public SpentDetailAdapter(TokenSpentDetailsActivity activity, ArrayList items) {
        // The public constructor fixes the detail field to "sheba_number"; the protected one lets
        // a subclass show another key.
        this(activity, items, "sheba_number");
    }

    protected SpentDetailAdapter(Activity activity, ArrayList items, String detailField) {
        this.activity = activity;
        this.items = items;
        this.detailField = detailField;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(activity).inflate(R.layout.item_token_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Each element must be a JSONObject, as the raw list is cast row by row.
        JSONObject row = (JSONObject) items.get(position);
        // optInt and optString give 0 and an empty string for a missing key, so a row with gaps
        // still binds.
        holder.amountText.setText(row.optInt("token_amount") + "");
        holder.dateText.setText(row.optString("date"));
        holder.detailText.setText(row.optString(detailField));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView amountText, dateText, detailText;

        public RowHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.txt_tokenAmount);
            dateText = itemView.findViewById(R.id.txt_tokenDate);
            detailText = itemView.findViewById(R.id.txt_tokenDetail);
        }
    }
}
