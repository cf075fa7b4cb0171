/*
 * Draws a circular countdown made of a filled disc, a clockwise arc that grows from the top to a
 * full circle, optional centred text giving the seconds left, and an optional small ring marker at
 * the arc's tip. Sizes and colours start from dp/sp defaults; XML attributes can override them,
 * and the paints are built once after that. startCountdown runs two clocks over the same
 * remainingTime. A ValueAnimator drives progress from 0 to 1 and redraws on every frame, while a
 * CountDownTimer updates the text once a second and hides the marker at the end. setHasText must
 * come before setCountdownTime or setText for any text to be stored, and setCountdownTime must
 * come before startCountdown.
 */
package smart.cleaner.booster.custom.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import smart.cleaner.booster.clean.battery.security.cooler.R;

public class CountDownProgress extends View {

    /**
     * Fallback colours for attributes the layout does not set.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_TRACK_COLOR = Color.parseColor("#D1D1D1");
    private static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#F76E6B");
    private static final int DEFAULT_DOT_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_SMALL_CIRCLE_COLOR = Color.parseColor("#F76E6B");
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#F76E6B");

    private Paint backgroundPaint, trackPaint, progressPaint, smallCircleStrokePaint, smallCircleFillPaint, textPaint;

    /**
     * All sizes here are pixels after dp/sp conversion; radius is the outer disc radius.
     */
    private int backgroundColor, trackColor, trackWidth, radius, progressColor, progressWidth, smallCircleFillColor, smallCircleStrokeColor, smallCircleStrokeWidth, smallCircleRadius, textColor, textSize;
    /**
     * progress is the animated fraction from 0 to 1; a startAngle of -90 puts the arc's start at
     * the top; smallCircleAngleOffset is in degrees.
     */
    private float progress, startAngle, smallCircleAngleOffset;
    /**
     * Milliseconds; it sets both the animator and the timer durations, and the timer's ticks lower
     * it.
     */
    private long remainingTime;
    private String text;
    /**
     * Lets the first timer tick show the full time without subtracting a second.
     */
    private int tickCount = 0;
    private boolean hasText = false, hasSmallCircle = false;


    public CountDownProgress(Context context) {
        this(context, null);
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        backgroundColor = DEFAULT_BACKGROUND_COLOR;
        trackColor = DEFAULT_TRACK_COLOR;
        // Converted for the current density, e.g. 5 dp at density 2.0 gives 10 px.
        trackWidth = dpToPx(5);
        radius = dpToPx(100);
        progressColor = DEFAULT_PROGRESS_COLOR;
        progressWidth = dpToPx(5);
        smallCircleFillColor = DEFAULT_DOT_COLOR;
        smallCircleStrokeColor = DEFAULT_SMALL_CIRCLE_COLOR;
        smallCircleStrokeWidth = dpToPx(2);
        smallCircleRadius = dpToPx(6);
        textColor = DEFAULT_TEXT_COLOR;
        textSize = spToPx(32);
        startAngle = -90;
        smallCircleAngleOffset = 0.7f;


        // Only attributes present in the XML are visited, so absent ones keep the defaults above.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CountDownProgress);
        int count = ta.getIndexCount();
        int attr = 0;
        for (int i = 0; i < count; i++) {
            attr = ta.getIndex(i);
            // Each case is an index into the CountDownProgress styleable.
            switch (attr) {
                case R.styleable.CountDownProgress_cdp_a_background_color:
                    backgroundColor = ta.getColor(attr, backgroundColor);
                    break;
                case R.styleable.CountDownProgress_cdp_b_track_color:
                    trackColor = ta.getColor(attr, trackColor);
                    break;
                case R.styleable.CountDownProgress_cdp_c_track_width:
                    // Dimensions are truncated to whole pixels.
                    trackWidth = (int) ta.getDimension(attr, trackWidth);
                    break;
                case R.styleable.CountDownProgress_cdp_d_radius:
                    radius = (int) ta.getDimension(attr, radius);
                    break;
                case R.styleable.CountDownProgress_cdp_e_progress_color:
                    progressColor = ta.getColor(attr, progressColor);
                    break;
                case R.styleable.CountDownProgress_cdp_f_progress_width:
                    progressWidth = (int) ta.getDimension(attr, progressWidth);
                    break;
                case R.styleable.CountDownProgress_cdp_g_dot_fill_color:
                    smallCircleFillColor = ta.getColor(attr, smallCircleFillColor);
                    break;
                case R.styleable.CountDownProgress_cdp_h_dot_stroke_color:
                    smallCircleStrokeColor = ta.getColor(attr, smallCircleStrokeColor);
                    break;
                case R.styleable.CountDownProgress_cdp_i_dot_stroke_width:
                    smallCircleStrokeWidth = (int) ta.getDimension(attr, smallCircleStrokeWidth);
                    break;
                case R.styleable.CountDownProgress_cdp_j_dot_radius:
                    smallCircleRadius = (int) ta.getDimension(attr, smallCircleRadius);
                    break;
                case R.styleable.CountDownProgress_cdp_k_text_color:
                    textColor = ta.getColor(attr, textColor);
                    break;
                case R.styleable.CountDownProgress_cdp_l_text_size:
                    textSize = (int) ta.getDimension(attr, textSize);
                    break;
            }
        }
        // The TypedArray must be recycled once reading is done.
        ta.recycle();

        // The paints are built after the attribute loop so they pick up overridden values;
        // changing the fields later does not update the paints.
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setDither(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(trackWidth);
        trackPaint.setColor(trackColor);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(progressColor);
        // Round caps give both ends of the progress arc rounded tips.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        smallCircleStrokePaint = new Paint();
        smallCircleStrokePaint.setAntiAlias(true);
        smallCircleStrokePaint.setDither(true);
        smallCircleStrokePaint.setStyle(Paint.Style.STROKE);
        smallCircleStrokePaint.setStrokeWidth(smallCircleStrokeWidth);
        smallCircleStrokePaint.setColor(smallCircleStrokeColor);

        smallCircleFillPaint = new Paint();
        smallCircleFillPaint.setAntiAlias(true);
        smallCircleFillPaint.setDither(true);
        smallCircleFillPaint.setStyle(Paint.Style.FILL);
        smallCircleFillPaint.setColor(smallCircleFillColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // The wider of the two strokes is reserved so the arc's stroke fits inside the measured
        // box.
        int maxStrokeWidth = Math.max(trackWidth, progressWidth);
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            // Any mode other than EXACTLY gets the disc diameter plus stroke plus padding, e.g.
            // radius 200 px with 10 px strokes and no padding gives 410 px.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getPaddingLeft() + radius * 2 + maxStrokeWidth + getPaddingRight(), MeasureSpec.EXACTLY);
        }

        if (heightSpecMode != MeasureSpec.EXACTLY) {   // kiem tra xem co phaii wrap hay khong ??
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getPaddingTop() + radius * 2 + maxStrokeWidth + getPaddingBottom(), MeasureSpec.EXACTLY);
        }

        // The parent class then records the now-exact sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Coordinates below are relative to the padded top-left; save and restore undo the
        // translation.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawCircle(radius, radius, radius, backgroundPaint);
        int maxStrokeWidth = Math.max(trackWidth, progressWidth);
        // The arc's bounds are inset by the wider stroke on every side, and it sweeps progress ×
        // 360° clockwise from the top, e.g. progress 0.25 reaches the right side.
        canvas.drawArc(new RectF(0 + maxStrokeWidth, 0 + maxStrokeWidth, radius * 2 - maxStrokeWidth, radius * 2 - maxStrokeWidth), startAngle, progress * 360, false, progressPaint);
        if(hasText) {
            float textWidth = textPaint.measureText(text);
            // Ascent is negative, so subtracting half of descent + ascent from the centre moves
            // the baseline down until the glyphs are centred, e.g. ascent -30 and descent 8 give
            // -11 and a baseline at radius + 11.
            float textHeight = (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, radius - textWidth / 2, radius - textHeight, textPaint);
        }

        // chuyen dong dem theo chuyen dong quay
        if(hasSmallCircle) {
            // The angle is measured clockwise from the top, plus the 0.7° offset.
            float angleInRadians = (float) Math.abs((progress * 360 + smallCircleAngleOffset) * Math.PI / 180);
            // x = r + r·sin and y = r − r·cos: progress 0 gives about (r, 0) at the top, 0.25
            // gives (2r, r) and 0.5 gives (r, 2r), following the arc.
            float smallCircleX = (float) Math.abs(radius + radius * Math.sin(angleInRadians));
            float smallCircleY = (float) Math.abs(radius - radius * Math.cos(angleInRadians));
            canvas.drawCircle(smallCircleX, smallCircleY, smallCircleRadius, smallCircleStrokePaint);
            // The fill circle is shrunk by the stroke width, so it sits inside the stroke ring
            // drawn just before.
            canvas.drawCircle(smallCircleX, smallCircleY, smallCircleRadius - smallCircleStrokeWidth, smallCircleFillPaint);
        }
        canvas.restore();
    }

    protected int dpToPx(int dp) { // Do pixel
        // Truncates toward zero, e.g. 5 dp at density 1.5 gives 7.5 and so 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Takes milliseconds; the text is whole seconds with an apostrophe, e.g. 30500 gives "30'".
     */
    public void setCountdownTime(long time) {
        remainingTime = time;
        if(hasText)
            text = time/1000 + "'";
    }

    public void setText(String time) {
        // Stored only when text is already enabled.
        if(hasText)
            text = time;
    }

    public void setHasText(boolean hasText){
        this.hasText = hasText;
    }

    public void setHasSmallCircle(boolean hasSmallCircle){
        this.hasSmallCircle = hasSmallCircle;
    }

    public void startCountdown( final OnFinishListener listener ) {
        // Runs once, linearly, over remainingTime ms, so progress is proportional to elapsed time.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(remainingTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame stores the fraction and redraws, which moves the arc and the marker.
                progress = (float) animator.getAnimatedValue();
                CountDownProgress.this.invalidate();
            }
        });
        animator.start();
        // The end callback fires when the arc completes and notifies the caller.
        animator.addListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A null listener is allowed; the animation then just ends.
                if ( listener != null ) {
                    listener.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The second-by-second text timer starts straight after the animator and takes its length
        // from the same remainingTime.
        startTimer();
    }
    private void startTimer(){
        // Ticks every 1000 ms over the remaining time.
        new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick shows the full time and later ticks subtract 1000, e.g. 5000
                // shows 5' on the first tick and 4' on the second.
                if (tickCount > 0) {
                    remainingTime -= 1000;
                }
                tickCount++;
                if(hasText)
                    text = remainingTime/1000 + "'";
                // Logs the remaining milliseconds at error level on every tick.
                Log.e("time", "" + remainingTime);
                invalidate();
            }

            @Override
            public void onFinish() {
                // At the end the marker's paints become transparent so the dot vanishes, while the
                // full arc stays.
                if(hasSmallCircle) {
                    smallCircleStrokePaint.setColor(getResources().getColor(android.R.color.transparent));
                    smallCircleFillPaint.setColor(getResources().getColor(android.R.color.transparent));
                }
                invalidate();
            }
        }.start();
    }
    /**
     * Callback for when the progress animation ends.
     */
    public interface OnFinishListener{
        void onFinish();
    }

}
