package com.renveno.customanalogclockview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renveno.roboticbell.R;
import com.renveno.roboticbell.BoardSerialHelper;

import java.util.Calendar;

/**
 * A custom analog clock view for a Robotic Bell app.
 * <p>
 * This view draws a classic analog clock face with customizable numbers,
 * hour, minute, and second hands. The clock redraws every 16 ms when the
 * second hand moves smoothly, otherwise every second. Optionally, the metallic
 * clock style can load a custom bitmap dial instead of drawing a default one.
 */
public class CustomAnalogClock extends View {

    /**
     * Paint for the clock header text.
     */
    private Paint headerPaint;
    /**
     * Header text to show above the clock center.
     */
    private String headerText = "";
    /**
     * Main paint for the dial face.
     */
    private Paint dialPaint;
    /**
     * Paint for rim circle.
     */
    private Paint rimPaint;
    /**
     * Paint for rendering hour hand.
     */
    private Paint hourPaint;
    /**
     * Paint for rendering minute hand.
     */
    private Paint minutePaint;
    /**
     * Paint for rendering second hand.
     */
    private Paint secondPaint;
    /**
     * Paint for drawing the center dot.
     */
    private Paint centerPaint;
    /**
     * Paint for number text on the dial.
     */
    private Paint numberPaint;
    /**
     * Paint for small tick marks.
     */
    private Paint tickPaint;

    /**
     * Current time instance.
     */
    private Calendar calendar;
    /**
     * Center X and Y of the clock.
     */
    private int centerX, centerY;
    /**
     * Radius of the clock face.
     */
    private int radius;
    /**
     * Flag indicating whether to use smooth second hand motion.
     */
    private boolean smoothSecondHand = true;
    /**
     * Time at which the view was initialized.
     */
    private long lastUpdateMillis;
    /**
     * Background image used in the metallic clock style.
     */
    private Bitmap dialBitmap;

    // App-themed colors
    private static final int RIM_COLOR = Color.parseColor("#2196F3"); // Primary Blue
    private static final int HOUR_HAND_COLOR = Color.parseColor("#1976D2"); // Dark Blue
    private static final int MINUTE_HAND_COLOR = Color.parseColor("#2196F3"); // Primary Blue
    private static final int CENTER_COLOR = Color.parseColor("#1976D2"); // Dark Blue

    /**
     * Constructs a new {@code CustomAnalogClock} view with the given context
     * and attribute set, and initializes paint objects.
     *
     * @param context the context in which the view is created
     * @param attrs   the attributes defined in XML
     */
    public CustomAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Initializes all Paint objects used for rendering the clock.
     */
    private void initPaints() {
        lastUpdateMillis = System.currentTimeMillis();

        // Load background bitmap ONCE in the metallic clock style
        if (BoardSerialHelper.metallicClockStyle) {
            // dialBitmap is set only here, so the bitmap dial depends on metallicClockStyle already being
            // true when the view is constructed.
            Drawable bgOriginal = getResources().getDrawable(R.drawable.clock_dial_background, null);

            if (bgOriginal != null) {
                // Create a new mutable ARGB_8888 bitmap
                Bitmap mutableBitmap = Bitmap.createBitmap(
                        bgOriginal.getIntrinsicWidth(),
                        bgOriginal.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888
                );

                // Draw the original drawable onto the mutable bitmap
                Canvas canvas = new Canvas(mutableBitmap);
                // Bounds match the bitmap, so the drawable fills its full intrinsic size; onDraw
                // later stretches the bitmap to the dial.
                bgOriginal.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                bgOriginal.draw(canvas);

                // Now use the mutable version
                dialBitmap = mutableBitmap;
            }
        }

        // Dial face
        dialPaint = new Paint();
        dialPaint.setColor(Color.WHITE);
        dialPaint.setStyle(Paint.Style.FILL);
        dialPaint.setAntiAlias(true);

        // Dial rim
        rimPaint = new Paint();
        rimPaint.setColor(RIM_COLOR);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(12f);
        rimPaint.setAntiAlias(true);

        // Hands
        hourPaint = new Paint();
        hourPaint.setColor(HOUR_HAND_COLOR);
        hourPaint.setStyle(Paint.Style.STROKE);
        hourPaint.setStrokeWidth(16f);
        hourPaint.setStrokeCap(Paint.Cap.ROUND);
        hourPaint.setAntiAlias(true);

        minutePaint = new Paint();
        minutePaint.setColor(MINUTE_HAND_COLOR);
        minutePaint.setStyle(Paint.Style.STROKE);
        minutePaint.setStrokeWidth(12f);
        minutePaint.setStrokeCap(Paint.Cap.ROUND);
        minutePaint.setAntiAlias(true);

        secondPaint = new Paint();
        secondPaint.setColor(Color.parseColor("#FF5252")); // Bright Red
        secondPaint.setStyle(Paint.Style.STROKE);
        secondPaint.setStrokeWidth(4f);
        secondPaint.setStrokeCap(Paint.Cap.ROUND);
        secondPaint.setAntiAlias(true);

        centerPaint = new Paint();
        centerPaint.setColor(CENTER_COLOR);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setAntiAlias(true);

        // Numbers
        numberPaint = new Paint();
        numberPaint.setColor(Color.parseColor("#424242")); // Dark Gray
        numberPaint.setTextSize(60f);
        numberPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setAntiAlias(true);

        // Tick marks
        tickPaint = new Paint();
        tickPaint.setColor(Color.parseColor("#757575")); // Medium Gray
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(4f);
        tickPaint.setAntiAlias(true);

        // Header
        headerPaint = new Paint();
        headerPaint.setColor(HOUR_HAND_COLOR);
        headerPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        headerPaint.setTextAlign(Paint.Align.CENTER);
        headerPaint.setAntiAlias(true);

        calendar = Calendar.getInstance();

        // Use 60Hz (16ms) update if smooth hand, else 1s
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
                // The runnable reposts itself using the current smoothSecondHand value, so
                // setSmoothSecondHand takes effect after the delay already pending.
                postDelayed(this, smoothSecondHand ? 16 : 1000);
            }
        });
    }

    /**
     * Chooses clock and hand colors based on day of week.
     */
    private int lastDayColorIndex = -1;

    private void applyDayColors() {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 to 7, so key 0 can only mean the default theme used when
        // weekdayTheme is false.
        int dayKey = BoardSerialHelper.weekdayTheme ? day : 0;
        // Paints are recoloured only when the day or the flag changes; lastDayColorIndex starts at
        // -1, so the first draw always applies a scheme.
        if (dayKey == lastDayColorIndex) return;
        lastDayColorIndex = dayKey;
        int rim;
        if (dayKey == 0) {
            rimPaint.setColor(RIM_COLOR);
            hourPaint.setColor(HOUR_HAND_COLOR);
            minutePaint.setColor(MINUTE_HAND_COLOR);
            centerPaint.setColor(CENTER_COLOR);

        } else {
            try {
                // Indexed by DAY_OF_WEEK, so entries 1 to 7 are used; a bad colour string, a null
                // entry or a short array all fall back to RIM_COLOR.
                rim = Color.parseColor(BoardSerialHelper.weekdayColors[day]);
            } catch (Exception e) {
                rim = RIM_COLOR;
            }
            // For example, #2196F3 (33, 150, 243) scaled by 0.75 becomes (25, 113, 182).
            int inner = scaleColor(rim, 0.75f);

            rimPaint.setColor(rim);
            minutePaint.setColor(rim);
            hourPaint.setColor(inner);
            centerPaint.setColor(inner);

        }
        // The header text always follows the hour hand colour, in both the default and the weekday
        // scheme.
        headerPaint.setColor(hourPaint.getColor());
    }

    /**
     * Darkens or lightens a color by a given factor (e.g. 0.85f makes color 85%).
     */
    private int scaleColor(int color, float factor) {
        // Alpha is kept unchanged; only the RGB channels are scaled.
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, r, g, b);
    }

    /**
     * Sets the header text displayed above the clock.
     *
     * @param headerText text to display
     */


    public void setHeaderText(String headerText) {
        // Null is stored as an empty string, which drawHeaderText treats as nothing to draw.
        this.headerText = headerText == null ? "" : headerText;
    }

    /**
     * Draws the header text above the clock center.
     * Dynamically resizes if text is too wide.
     *
     * @param canvas drawing surface
     * @param scale  scaling factor
     */
    private void drawHeaderText(Canvas canvas, float scale) {
        if (headerText == null || headerText.isEmpty()) return;

        // Start with scale-based size
        float baseSize = 32f * scale;
        // The size is reset on every draw because a previous shrink stays in headerPaint.
        headerPaint.setTextSize(baseSize);

        float maxWidth = radius * 1.5f; // adjust based on available horizontal space
        float textWidth = headerPaint.measureText(headerText);

        // If text is too wide, scale it down
        if (textWidth > maxWidth) {
            // Text width grows linearly with size, so this scales the text to exactly maxWidth; if
            // the text measures 520 against a maxWidth of 390, the size is multiplied by 0.75.
            float adjustedSize = baseSize * (maxWidth / textWidth);
            headerPaint.setTextSize(adjustedSize);
        }

        // Draw at top center
        float x = centerX;
        // This is the text baseline, placed 45% of the radius above the centre.
        float y = centerY - (radius * 0.45f); // just above the center
        canvas.drawText(headerText, x, y, headerPaint);
    }


    /**
     * Draws the hour hand on the clock.
     * Accounts for smooth second hand motion if enabled.
     *
     * @param canvas drawing surface
     * @param hour   current hour
     * @param minute current minute
     * @param second current second
     */
    private void drawHourHand(Canvas canvas, int hour, int minute, int second) {
        // The hour hand moves 30 degrees per hour, 0.5 per minute and 1/120 per second; for
        // example, 3:30:00 gives 105 degrees.
        double angle = smoothSecondHand
                ? ((hour % 12) * 30 + minute * 0.5 + second * 0.008333333333333333)
                : ((hour % 12) * 30 + minute * 0.5);
        // The 90 degrees are subtracted because angle 0 points to 3 o'clock; with canvas y growing
        // downward, increasing angles then run clockwise from 12.
        double radians = Math.toRadians(angle - 90);
        float length = radius * 0.5f;
        float x = (float) (centerX + length * Math.cos(radians));
        float y = (float) (centerY + length * Math.sin(radians));
        canvas.drawLine(centerX, centerY, x, y, hourPaint);
    }

    /**
     * Draws the minute hand on the clock, supporting smooth transitions.
     *
     * @param canvas drawing surface
     * @param minute current minute
     * @param second current second
     */
    private void drawMinuteHand(Canvas canvas, int minute, int second) {
        // The minute hand moves 6 degrees per minute and 0.1 per second; for example, minute 15 at
        // second 30 gives 93 degrees.
        double angle = smoothSecondHand
                ? (minute * 6 + second * 0.1)
                : (minute * 6);
        double radians = Math.toRadians(angle - 90);
        float length = radius * 0.7f;
        float x = (float) (centerX + length * Math.cos(radians));
        float y = (float) (centerY + length * Math.sin(radians));
        canvas.drawLine(centerX, centerY, x, y, minutePaint);
    }

    /**
     * Draws the second hand with optional motion smoothing.
     * Draws both forward and counterforward (tail) of the hand.
     *
     * @param canvas      drawing surface
     * @param second      current second
     * @param millisecond optional millisecond value for smoothing
     */
    private void drawSecondHand(Canvas canvas, int second, int millisecond) {
        // The millisecond fraction makes the hand sweep; for example, 12 s and 500 ms gives 12.5
        // s, which is 75 degrees.
        double effectiveSecond = smoothSecondHand ? (second + millisecond / 1000d) : second;
        double angle = effectiveSecond * 6;

        double radians = Math.toRadians(angle - 90);
        float length = radius * 0.8f;
        float x = (float) (centerX + length * Math.cos(radians));
        float y = (float) (centerY + length * Math.sin(radians));

        // Draw the back tail of the second hand
        float tailLength = radius * 0.2f;
        // The tail points the opposite way from the tip, at a fifth of the radius.
        float xTail = (float) (centerX - tailLength * Math.cos(radians));
        float yTail = (float) (centerY - tailLength * Math.sin(radians));

        canvas.drawLine(xTail, yTail, x, y, secondPaint);
    }

    /**
     * Draws the dial numbers and tick marks.
     *
     * @param canvas drawing context
     * @param scale  scaling factor based on view size
     */
    private void drawDial(Canvas canvas, float scale) {
        // Numbers and ticks
        for (int i = 1; i <= 12; i++) {
            double angle = Math.toRadians(i * 30 - 90);
            float x = (float) (centerX + (radius - 80f * scale) * Math.cos(angle));
            float y = (float) (centerY + (radius - 80f * scale) * Math.sin(angle));
            Rect bounds = new Rect();
            numberPaint.getTextBounds(String.valueOf(i), 0, String.valueOf(i).length(), bounds);
            // drawText places the baseline at y, so half the glyph height is added to centre each
            // number vertically on its point.
            canvas.drawText(String.valueOf(i), x, y + bounds.height() / 2, numberPaint);

            float startX = (float) (centerX + (radius - 50f * scale) * Math.cos(angle));
            float startY = (float) (centerY + (radius - 50f * scale) * Math.sin(angle));
            float endX = (float) (centerX + (radius - 20f * scale) * Math.cos(angle));
            float endY = (float) (centerY + (radius - 20f * scale) * Math.sin(angle));
            // A copy is used so the wider hour stroke does not change tickPaint, which the minute
            // ticks still use.
            Paint hourTickPaint = new Paint(tickPaint);
            hourTickPaint.setStrokeWidth(6f * scale);
            canvas.drawLine(startX, startY, endX, endY, hourTickPaint);
        }

        for (int i = 0; i < 60; i++) {
            // Every fifth position already has an hour tick.
            if (i % 5 != 0) {
                double angle = Math.toRadians(i * 6 - 90);
                float startX = (float) (centerX + (radius - 35f * scale) * Math.cos(angle));
                float startY = (float) (centerY + (radius - 35f * scale) * Math.sin(angle));
                float endX = (float) (centerX + (radius - 20f * scale) * Math.cos(angle));
                float endY = (float) (centerY + (radius - 20f * scale) * Math.sin(angle));
                canvas.drawLine(startX, startY, endX, endY, tickPaint);
            }
        }
    }

    /**
     * Draws the clock face, header text and hands for the current time.
     *
     * @param canvas the canvas on which the clock is drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A fresh Calendar is taken on every frame so the hands show the current time.
        calendar = Calendar.getInstance(); // always up-to-date time

        applyDayColors(); // Set color scheme for the day

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // The dial is inset 40 px from the shorter half-side; for a 700 by 700 view the radius is
        // 310 and the scale is about 1.03.
        radius = Math.min(centerX, centerY) - 40;

        // All sizes are tuned for a 300 px radius and scaled from it.
        float scale = radius / 300f;

        // These values override the stroke widths set in initPaints on every draw.
        rimPaint.setStrokeWidth(12f * scale);
        hourPaint.setStrokeWidth(16f * scale);
        minutePaint.setStrokeWidth(12f * scale);
        secondPaint.setStrokeWidth(4f * scale);
        numberPaint.setTextSize(60f * scale);
        tickPaint.setStrokeWidth(4f * scale);

        // Draw dial
        if (BoardSerialHelper.metallicClockStyle) {
            if (dialBitmap != null) {
                // The bitmap is stretched over the square bounding the dial; drawDial is not
                // called on this path, so the numbers and ticks come only from the bitmap.
                Rect dst = new Rect(centerX - radius, centerY - radius,
                        centerX + radius, centerY + radius);
                canvas.drawBitmap(dialBitmap, null, dst, null);

            }
        } else {
            canvas.drawCircle(centerX, centerY, radius, dialPaint);
            canvas.drawCircle(centerX, centerY, radius, rimPaint);
            drawDial(canvas, scale);
        }

        drawHeaderText(canvas, scale);

        // HOUR runs from 0 to 11, so noon and midnight give 0.
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);

        drawHourHand(canvas, hour, minute, second);
        drawMinuteHand(canvas, minute, second);
        drawSecondHand(canvas, second, millisecond);

        // The centre dot is drawn last so it covers where the hands meet.
        canvas.drawCircle(centerX, centerY, 20f * scale, centerPaint);
    }


    /**
     * Measures the view, ensuring it is always square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int size;

        // The view is always square: the smaller size when both sides are exact, the exact side
        // when only one is, and otherwise the smaller of the two limits.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            size = Math.min(widthSize, heightSize);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            size = widthSize;
        } else if (heightMode == MeasureSpec.EXACTLY) {
            size = heightSize;
        } else {
            size = Math.min(widthSize, heightSize);
        }

        setMeasuredDimension(size, size);
    }

    /**
     * Enables or disables smooth transition for the second hand.
     *
     * @param smooth true for smooth sweeping; false for discrete ticks
     */
    public void setSmoothSecondHand(boolean smooth) {
        this.smoothSecondHand = smooth;
    }
}
