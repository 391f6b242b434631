/**
 * Paces a loop by sleeping before frames and tuning the sleep every 41 calls to keep the measured
 * rate near a target. init must run first, since all state is static and shared by throttle and
 * adjust. The sleep length is delay, and step sets how often a sleep happens. When delay alone
 * can't keep the rate inside the band around the target, step and then level change.
 */
public final class FrameThrottle {
    static boolean running;
    static boolean adaptive;
    static long rate;
    static long total_rate = 0L;
    static long delay;
    static int target;
    static int step;
    static int lo_rate;
    static int hi_rate;
    static long base_delay;
    static int level;
    static long last;
    static long now;
    static int frame;
    static long updates = 0L;
    static Thread worker;

	public static void init(int fps, Thread thread) {
		target = fps;
		worker = thread;
		running = true;
		adaptive = true;
		frame = level = 0;
		step = 1;
		total_rate = rate = updates = 0L;

        // base sleep time in msec between frames
        base_delay = ("98".endsWith("NT"))? 11 : 5;
        delay = base_delay;
		// The band is target ±10% with truncation, so 30 gives 27 and 33. A small target such as 5
		// gives 0%, so the band is forced to 4 and 6, which keeps adjust's divisors nonzero.
		lo_rate = target - (int)(target*10L/100);
		if (lo_rate==target) lo_rate = target-1;
		hi_rate = target + (int)(target*10L/100);
		if (hi_rate==target) hi_rate = target+1;
		rate = target;
		last = System.currentTimeMillis();
	}

	public static void throttle() {
		// Sleeps only on frames that are multiples of step, so a larger step sleeps less often.
		if (running & frame % step == 0)
			try {
				Thread.sleep(delay);
			} catch (Exception e) {}
		if (frame < 40) {
			frame++;
			return;
		}
		frame = 0;
		adjust();
	}

	private static void adjust() {
		now = System.currentTimeMillis();
		// Uses the average ms per frame over 40 frames: 1300 ms elapsed gives 32 ms, which is 31
		// fps.
		rate = 1000L/((now-last)/40L);
		last = now;
		updates++;
		total_rate += rate;
		if (running)
			if (rate < lo_rate) {
				// The cut is how many band widths the rate falls short: target 30, lo 27 and rate
				// 21 give 9/3 = 3 ms.
				if (delay > base_delay)
					delay -= (target-rate)/(target-lo_rate);
				if (delay<=base_delay) {
					// Once delay reaches base, raising step skips more sleeps. Past 5, adaptive
					// mode resets step to 1 and raises level, which is capped at 5 with step held
					// at 5.
					step++;
					if (step > 5) {
						step = 5;
						if (adaptive) {
							step = 1;
							level++;
							if (level > 5) {
								level = 5;
								step = 5;
							}
						}
					} else {
						delay += base_delay;
					}
				}
			} else if (rate > hi_rate) {
				delay += (rate-target)/(hi_rate-target);
				// The limit is one frame period minus 1 ms, so target 30 gives 32.
				if (delay > 1000/target-1) {
					step--;
					if (step < 1) {
						step = 1;
						if (adaptive) {
							step = 5;
							level--;
							if (level < 0) {
								level = 0;
								step = 1;
							}
						}
					} else {
						delay -= base_delay;
						if (delay<base_delay) delay = base_delay;
					}
				}
			}
	}
}
