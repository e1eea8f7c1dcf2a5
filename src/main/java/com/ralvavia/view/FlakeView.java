package com.ralvavia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * Transparent view over the award screen: each flake added falls from the top
 * edge, swaying a little, and is dropped once it has left the bottom edge.
 */
public class FlakeView extends View {

	private static final int[] COLORS = { 0xFFFF6F91, 0xFFFFC75F, 0xFF4FC3F7,
			0xFF81C784 };
	private static final long FRAME_DELAY = 16;

	private final ArrayList<Flake> flakes = new ArrayList<Flake>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random random = new Random();
	private final float density;
	private boolean paused;
	private boolean running;
	private long lastTime;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			float secs = (now - lastTime) / 1000f;
			lastTime = now;
			int height = getHeight();
			for (int i = flakes.size() - 1; i >= 0; i--) {
				Flake flake = flakes.get(i);
				flake.y += flake.speed * secs;
				flake.time += secs;
				// a flake is dropped below the bottom edge, or after 15 s if the view has no size
				if ((height > 0 && flake.y - flake.radius > height)
						|| flake.time > 15) {
					flakes.remove(i);
				}
			}
			invalidate();
			if (flakes.isEmpty() || paused) {
				running = false;
			} else {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public FlakeView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	/** Starts quantity new flakes falling from the top edge. */
	public void addFlakes(int quantity) {
		for (int i = 0; i < quantity; i++) {
			Flake flake = new Flake();
			flake.radius = (8 + random.nextInt(10)) * density;
			flake.xFraction = random.nextFloat();
			flake.y = -flake.radius;
			flake.speed = (120 + random.nextInt(160)) * density;
			flake.phase = random.nextFloat() * 6.28f;
			flake.color = COLORS[random.nextInt(COLORS.length)];
			flakes.add(flake);
		}
		start();
	}

	/** Stops the flakes where they are. */
	public void pause() {
		paused = true;
		running = false;
		removeCallbacks(frame);
	}

	/** Lets paused flakes fall on. */
	public void resume() {
		paused = false;
		start();
	}

	private void start() {
		if (!paused && !running && !flakes.isEmpty()) {
			running = true;
			lastTime = SystemClock.uptimeMillis();
			postDelayed(frame, FRAME_DELAY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		for (Flake flake : flakes) {
			float sway = (float) Math.sin(flake.phase + flake.time * 3) * 12
					* density;
			paint.setColor(flake.color);
			canvas.drawCircle(flake.xFraction * width + sway, flake.y,
					flake.radius, paint);
		}
	}

	private static class Flake {
		float xFraction;
		float y;
		float radius;
		/** pixels per second */
		float speed;
		float phase;
		float time;
		int color;
	}
}
