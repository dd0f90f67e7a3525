// Stand-in for wajahatkarim3's EasyFlipView: a card with two children, the back side first and
// the front side second, showing one at a time. A tap or flipTheView turns it to the other side.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {
    public enum FlipState { FRONT_SIDE, BACK_SIDE }

    private FlipState currentFlipState = FlipState.FRONT_SIDE;
    private int flipDuration = 400;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> flipTheView());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    public FlipState getCurrentFlipState() {
        return currentFlipState;
    }

    public void setFlipDuration(int flipDuration) {
        this.flipDuration = flipDuration;
    }

    /** Shows the other side, turning the card in towards it over the flip duration. */
    public void flipTheView() {
        currentFlipState = currentFlipState == FlipState.FRONT_SIDE ? FlipState.BACK_SIDE : FlipState.FRONT_SIDE;
        showSide();
        setRotationY(-90f);
        animate().rotationY(0f).setDuration(flipDuration);
    }

    private void showSide() {
        if (getChildCount() == 2) {
            getChildAt(0).setVisibility(currentFlipState == FlipState.BACK_SIDE ? VISIBLE : INVISIBLE);
            getChildAt(1).setVisibility(currentFlipState == FlipState.FRONT_SIDE ? VISIBLE : INVISIBLE);
        }
    }
}
