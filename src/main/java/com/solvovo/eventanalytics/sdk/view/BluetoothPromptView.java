/*
 * Builds, entirely in code, a Bluetooth reminder prompt: the app icon above a rounded, near-opaque
 * white card with a message, two radio options and an OK button. Every constructor runs
 * `initViews`, which creates the children and assigns the public fields. Callers can therefore
 * attach a click listener to `okButton` and read the choice from `optionsGroup` by comparing its
 * checked id with the two `RADIO_ID` constants. Sizes go through `scaleDp` and a cached density
 * factor, while paddings and corner radii are raw pixels.
 */
package com.solvovo.eventanalytics.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class BluetoothPromptView extends LinearLayout {
    public LinearLayout outerLayout;
    public LinearLayout contentLayout;
    public LinearLayout extraLayout;
    public LinearLayout formLayout;
    public RadioGroup optionsGroup;
    public Button okButton;
    public ImageView iconView;
    /**
     * Fixed ids let callers tell the options apart through `RadioGroup.getCheckedRadioButtonId`.
     */
    public static final int RADIO_ID_REMIND_LATER = 837;
    public static final int RADIO_ID_DONT_REMIND = 838;
    public static final String MESSAGE_BLUETOOTH_REQUIRED = "You need to open bluetooth for eventanaysis of the application";
    public static final String LABEL_REMIND_LATER = "Remined me later";
    public static final String LABEL_DONT_REMIND = "Please don't remember me";
    /**
     * Zero means the density has not been read yet; `getDensityScale` fills it on first use.
     */
    private float cachedDensity = 0;

    public BluetoothPromptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public BluetoothPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BluetoothPromptView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Converts dp to pixels, e.g. 40 dp at 320 dpi is 40 × 2.0 = 80 px.
     */
    private float scaleDp(float sizeDp) {
        float sizePx = sizeDp;
        return getDensityScale() * sizePx;
    }

    /**
     * The eight radii are x/y pairs for the four corners, all 28 px and unscaled. The ARGB colour
     * is white with a high alpha, so the card is slightly translucent.
     */
    private ShapeDrawable createRoundedBackground() {
        float[] radius = new float[]{28, 28, 28, 28, 28, 28, 28, 28};
        RoundRectShape rRect = new RoundRectShape(radius, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(rRect);
        shapeDrawable.getPaint().setColor(0xf2ffffff);
        shapeDrawable.getPaint().setAntiAlias(true);
        return shapeDrawable;
    }

    /**
     * Nesting is this → `outerLayout` → (`iconView`, `contentLayout` → `formLayout` → text,
     * options, button). The factory methods assign `optionsGroup` and `okButton`, so those fields
     * are set only after this runs.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        iconView = new ImageView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;
        iconView.setLayoutParams(layoutParams);
        Drawable appIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        iconView.setImageDrawable(appIcon);


        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;
        outerLayout = new LinearLayout(context);
        outerLayout.setLayoutParams(layoutParams);

        outerLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 10;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(layoutParams);

        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with a weight lets the form take all the horizontal space in `contentLayout`.
        layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 10;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        formLayout = new LinearLayout(context);
        formLayout.setPadding(8, 8, 8, 8);
        formLayout.setLayoutParams(layoutParams);

        formLayout.setOrientation(LinearLayout.VERTICAL);

        // This background is replaced by the rounded shape set at the end of this method.
        formLayout.setBackground(getResources().getDrawable(android.R.drawable.editbox_background));

        formLayout.addView(createMessageText(context));
        formLayout.addView(createOptionsGroup(context));
        formLayout.addView(createOkButton(context));
        // Padding values here and on the form are raw pixels, not passed through `scaleDp`.
        outerLayout.setPadding(20, 0, 20, 0);
        outerLayout.addView(iconView);
        contentLayout.addView(formLayout);
        outerLayout.addView(contentLayout);
        addView(outerLayout);

        formLayout.setBackground(createRoundedBackground());
    }

    /**
     * Builds a 40 dp filled, anti-aliased circle in near-opaque black, sized through `scaleDp`.
     */
    private Drawable createOvalDrawable() {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());

        oval.getPaint().setColor(Color.parseColor("#F2000000"));
        oval.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        oval.getPaint().setAntiAlias(true);
        oval.setIntrinsicHeight((int) scaleDp(40));
        oval.setIntrinsicWidth((int) scaleDp(40));
        return oval;
    }


    private TextView createMessageText(Context context) {
        TextView textView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(layoutParams);
        textView.setText(MESSAGE_BLUETOOTH_REQUIRED);
        textView.setTextColor(Color.BLACK);
        return textView;
    }


    /**
     * Divides by 160, the baseline density, so mdpi gives 1.0 and xhdpi gives 2.0. The value is
     * cached only once it is non-zero.
     */
    private float getDensityScale() {
        if (cachedDensity == 0) {
            cachedDensity = getResources().getDisplayMetrics().densityDpi / 160f;
        }
        return cachedDensity;
    }

    /**
     * Neither option is checked at first, so the checked id is -1 until the user picks one.
     */
    private RadioGroup createOptionsGroup(Context context) {
        optionsGroup = new RadioGroup(context);
        optionsGroup.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RadioButton remindMeRB = new RadioButton(context);
        remindMeRB.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        remindMeRB.setText(LABEL_REMIND_LATER);
        RadioButton dontRemindMeRB = new RadioButton(context);
        dontRemindMeRB.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dontRemindMeRB.setText(LABEL_DONT_REMIND);
        remindMeRB.setTextColor(Color.BLACK);
        remindMeRB.setId(RADIO_ID_REMIND_LATER);
        dontRemindMeRB.setTextColor(Color.BLACK);
        dontRemindMeRB.setId(RADIO_ID_DONT_REMIND);
        optionsGroup.addView(remindMeRB);
        optionsGroup.addView(dontRemindMeRB);
        return optionsGroup;
    }

    /**
     * No click handler is attached here; callers add one through the public `okButton` field.
     */
    private Button createOkButton(Context context) {
        okButton = new Button(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        okButton.setLayoutParams(layoutParams);
        okButton.setText("Ok");
        okButton.setClickable(true);
        return okButton;
    }

}
