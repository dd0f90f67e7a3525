// Stand-in for MaterialShowcaseView: an overlay added over the activity
// that outlines a target view and shows a text beside it; with dismiss-on-touch a tap takes it
// away. With a single-use id it shows once; that memory is kept in SharedPreferences and
// resetAll forgets it.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    public static final String PREFS = "showcase_tour";
    private static final int CIRCLE = 0;
    private static final int RECTANGLE = 1;
    private static final int NO_SHAPE = 2;

    private final TextView contentText;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int shape = CIRCLE;
    private int shapePadding = 10;
    private int gravity = Gravity.NO_GRAVITY;
    private String singleUseId;
    private boolean renderOverNavigationBar;
    private Runnable onDismissed;

    public MaterialShowcaseView(Context context) {
        super(context);
        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(18f);
        contentText.setPadding(48, 48, 48, 48);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(6f);
        outlinePaint.setColor(Color.WHITE);
        setWillNotDraw(false);
        // The overlay takes every touch, so the screen under it can't be used until it is gone.
        setClickable(true);
    }

    /** Forgets every single-use showcase and sequence, so all of them show again. */
    public static void resetAll(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    private boolean hasFired() {
        return singleUseId != null
                && getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(singleUseId, false);
    }

    /**
     * Adds the overlay to the activity unless its single-use id has fired; onDismissed runs when
     * it is taken away. Returns whether it is shown.
     */
    public boolean show(Activity activity, Runnable onDismissed) {
        if (hasFired() || getParent() != null) {
            return false;
        }
        this.onDismissed = onDismissed;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup parent = renderOverNavigationBar ? decor : (ViewGroup) decor.findViewById(android.R.id.content);
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return true;
    }

    /** Takes the overlay away and remembers its single-use id. */
    public void hide() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (singleUseId != null) {
            getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(singleUseId, true).apply();
        }
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    /** Puts the text below a target in the upper half of the screen and above one in the lower half. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textGravity = gravity;
        if (textGravity == Gravity.NO_GRAVITY) {
            RectF bounds = targetBounds();
            textGravity = bounds == null || bounds.centerY() < MeasureSpec.getSize(heightMeasureSpec) / 2f
                    ? Gravity.BOTTOM : Gravity.TOP;
        }
        ((LayoutParams) contentText.getLayoutParams()).gravity = textGravity;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bounds = targetBounds();
        if (bounds == null || shape == NO_SHAPE) {
            return;
        }
        bounds.inset(-shapePadding, -shapePadding);
        if (shape == RECTANGLE) {
            canvas.drawRect(bounds, outlinePaint);
        } else {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.max(bounds.width(), bounds.height()) / 2f, outlinePaint);
        }
    }

    /** The target's bounds in this overlay's coordinates, or null without a target. */
    private RectF targetBounds() {
        if (target == null) {
            return null;
        }
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        return new RectF(left, top, left + target.getWidth(), top + target.getHeight());
    }

    /** Stand-in for MaterialShowcaseView.Builder. */
    public static class Builder {
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentText(int resId) {
            showcaseView.contentText.setText(resId);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentText.setText(text);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.setOnClickListener(dismissOnTouch ? v -> showcaseView.hide() : null);
            return this;
        }

        public Builder withCircleShape() {
            showcaseView.shape = CIRCLE;
            return this;
        }

        public Builder withRectangleShape() {
            showcaseView.shape = RECTANGLE;
            return this;
        }

        public Builder withoutShape() {
            showcaseView.shape = NO_SHAPE;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        public Builder renderOverNavigationBar() {
            showcaseView.renderOverNavigationBar = true;
            return this;
        }

        public Builder setShapePadding(int padding) {
            showcaseView.shapePadding = padding;
            return this;
        }

        public Builder setGravity(int gravity) {
            showcaseView.gravity = gravity;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}
