package adapters;

import com.selnodex.mehdi.leitner.Pages.TokenDistributionDetailActivity;

import java.util.ArrayList;

/**
 * One row per distributed-token transaction: amount, date and description.
 */
public class DistributionDetailAdapter extends SpentDetailAdapter {

    public DistributionDetailAdapter(TokenDistributionDetailActivity activity, ArrayList items) {
        super(activity, items, "description");
    }
}
