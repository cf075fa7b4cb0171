/*
 * Draws translucent white circles that rise from the bottom centre, drift sideways, and disappear
 * at the top or at a side. A background thread, started by the first onDraw, adds one bubble every
 * one or two seconds while it counts fewer than eight; it reuses a bubble from the recycled list
 * when it can and creates a new one otherwise. Each onDraw moves and draws every active bubble,
 * retires the ones that leave, and posts another invalidation, so frames keep coming. Both threads
 * change the two lists, which is why they are synchronized lists and why the three flags are
 * volatile. Detaching the view clears running, which ends the thread's loop.
 */
package smart.cleaner.booster.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.AnimationHelper;

public class BubblesView extends View {

    /**
     * Bubbles that have left the screen wait here until the spawner reuses them; it always takes
     * the last entry.
     */
    private List<Bubble> recycledBubbles = Collections.synchronizedList(new ArrayList<Bubble>());
    /**
     * Can hold null slots left by retired bubbles, so every reader must skip nulls.
     */
    private List<Bubble> activeBubbles = Collections.synchronizedList(new ArrayList<Bubble>());
    /**
     * bubbleCount only counts bubbles created with new, not reused ones; height is refreshed on
     * each draw.
     */
    private int height, width, bubbleCount = 0;
    private Random random = new Random();
    private volatile boolean running = false, invalidated = false, paused = false;
    private Paint paint = new Paint();
    private int[] bubbleColors;

    public BubblesView(Context context) {
        this(context, null);
    }

    public BubblesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubblesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read once from the screen, not from the view, so spawn x and the wall limits follow the
        // screen width even when the view is narrower.
        width = AnimationHelper.getScreenWidth();

    }

    public void setBubbleViewColors(int[] colors) {
        bubbleColors = colors;
    }

    /**
     * Returns the colours set by the caller, or else builds and keeps a three-entry array of the
     * transparent colour resource.
     */
    public int[] getBubbleViewColors() {
        if (bubbleColors == null) {
            bubbleColors = new int[]{getResources().getColor(R.color.transparent),
                    getResources().getColor(R.color.transparent), getResources()
                    .getColor(R.color.transparent),};
        }
        return bubbleColors;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Cleared on each draw; the spawner adds bubbles only while this flag and paused are both
        // false.
        invalidated = false;
        height = getHeight();


        // The spawner thread starts on the first draw after the view is attached, and stops when it
        // is detached.
        if (!running) {
            // start bubbles thread
            running = true;

            new Thread() {
                @Override
                public void run() {
                    while (running) {
                        if (!invalidated && !paused) {
                            if (!running) {
                                return;
                            }

                            try {
                                // Waits 1000 or 2000 ms before each spawn attempt; an interrupt is
                                // printed and the loop carries on.
                                Thread.sleep(1000 + (random.nextInt(2) * 1000));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // trying not to add more than 8 bubbles onscreen at any given time
                            int activeCount = 0;
                            // The synchronized-list wrapper does not lock during iteration, so the
                            // list is locked by hand while this thread counts.
                            synchronized (activeBubbles) {
                                for (Bubble b : activeBubbles) {
                                    if (b != null) {
                                        ++activeCount;
                                    }
                                }
                            }
                            if (activeCount < 8) {

                                Bubble bubble = null;
                                int recycledBubblesSize = recycledBubbles.size();

                                if (recycledBubblesSize > 0) {
                                    //reuse
                                    bubble = recycledBubbles.get(recycledBubblesSize - 1);
                                    // reset zeroes the geometry and picks a new alpha; the lines
                                    // below then set radius, speed, position and drift again.
                                    bubble.reset();
                                    recycledBubbles.remove(recycledBubblesSize - 1);
                                } else {
                                    //or create a new one
                                    ++bubbleCount;
                                    System.out.println("new bubble: " + bubbleCount);
                                    bubble = new Bubble();
                                }

                                // Radius is 6 to 17 px, and speed is 15 to under 23 px moved
                                // upward per frame.
                                int radius = 6 + random.nextInt(12);
                                float speed = 15 + random.nextFloat() * 8;

                                bubble.setRadius(radius);
                                bubble.setSpeed(speed);

                                bubble.setX(width / 2);
                                // New bubbles start on the bottom edge of the view, in the middle
                                // of the screen width.
                                bubble.setY(height);

                                // determining random X velocity component
                                float dx = random.nextFloat() - 0.5f;
                                while (dx == 0) {
                                    // Redrawn until non-zero so every bubble drifts; after scaling
                                    // by 2.3 the drift lies in (-1.15, 1.15), e.g. 0.2 gives 0.46
                                    // px per frame.
                                    dx = random.nextFloat() - 0.5f;
                                }

                                bubble.setDx(2.3f * dx);

                                activeBubbles.add(bubble);
                            }
                        }
                    }
                }
            }.start();
        }

        paint.reset();
        paint.setColor(Color.WHITE);

        // The loop walks a snapshot, so the spawner can keep adding to the live list meanwhile.
        List<Bubble> activeCopy = new ArrayList<BubblesView.Bubble>(activeBubbles);

        for (Bubble b : activeCopy) {
            if (b != null) {
                // A bubble is retired once its next step would bring y within its radius of the
                // top, e.g. y 20, speed 18, radius 6 gives 2 ≤ 6; otherwise it is retired if the
                // next x step reaches either wall.
                int bubbleIndex = activeBubbles.indexOf(b);
                // new bubble position
                if (b.getY() - b.getSpeed() <= b.getRadius()) {
                    //bubble disappeared
                    activeBubbles.set(bubbleIndex, null);
                    // Nulling the slot stops the spawner from counting this bubble; it then joins
                    // the recycled list.
                    activeBubbles.remove(b);
                    recycledBubbles.add(b);
                } else if (b.getX() + b.getDx() <= 0) {
                    //bubble touched left wall
                    b.setX(b.getRadius());

                    // The clamped x does not matter, because reset clears it when the bubble is
                    // reused.
                    activeBubbles.set(bubbleIndex, null);
                    activeBubbles.remove(b);
                    recycledBubbles.add(b);
                } else if (b.getX() + b.getDx() >= width) {
                    //bubble touched right wall
                    b.setX(width - b.getRadius());

                    activeBubbles.set(bubbleIndex, null);
                    activeBubbles.remove(b);
                    recycledBubbles.add(b);
                } else {
                    //bubble is visible, calc next position
                    b.setX(b.getX() + b.getDx());
                    b.setY(b.getY() - b.getSpeed());
                    // Writes the moved bubble back into the same slot in the live list.
                    activeBubbles.set(bubbleIndex, b);

                    // Each bubble keeps the alpha it was given at creation or reset, 51 to 127,
                    // over the white paint.
                    paint.setAlpha(b.getAlpha());
                    canvas.drawCircle(b.getX(), b.getY(), b.getRadius(), paint);
                }
            }
        }

        activeCopy.clear();
        // Queues the next frame, so the animation runs without any outside calls.
        this.postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The thread sees this after its current sleep and leaves its loop.
        running = false;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Pauses spawning until the next onDraw clears the flag again.
        invalidated = true;
    }


    /**
     * Position, velocity and opacity of one bubble; it draws values from the outer view's Random.
     */
    private class Bubble {
        private int radius;
        private int alpha;
        private float speed, dx, x, y;

        public Bubble() {
            // Alpha ranges from 51 to 127.
            alpha = 51 + random.nextInt(77);
        }

        public void reset() {
            radius = 0;
            speed = 0;
            dx = 0;
            x = 0;
            y = 0;
            alpha = 51 + random.nextInt(77);
        }

        public int getRadius() {
            return radius;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        public int getAlpha() {
            return alpha;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getDx() {
            return dx;
        }

        public void setDx(float dx) {
            this.dx = dx;
        }
    }
}
