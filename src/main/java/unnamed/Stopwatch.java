/*
 * Measures elapsed milliseconds on SystemClock.uptimeMillis, keeping banked time in elapsed and
 * adding the live span while running. tick renders either the elapsed time or, with an alarm set,
 * the time left until the alarm into a reused buffer, notifies listener, and returns the
 * milliseconds until the next tick is due.
 */
package unnamed;

import android.os.SystemClock;

public final class Stopwatch
{
	/**
	 * Output format: 0 - seconds only; 1 - minutes from one minute on;
	 * 2 - minutes always; 3 - hours always. Otherwise hours appear from one hour on.
	 */
	public int format = 2;
	
	private long elapsed;
	private long alarmTime;
	/**
	 * Uptime at the last resume; 0 means paused, and every method tests it that way.
	 */
	private long startedAt;
	private boolean alarmSet = false;
	private boolean alarmFired;
	
	private Runnable ticker = new RefreshTask(this);
	
	private boolean dirty = false;

	public TextEventListener listener = null;
	
	private StringBuffer text;

	public Stopwatch()
	{
		this(0L);
	}
	
	
	private Stopwatch(long elapsed)
	{
		this.elapsed = 0;
		this.startedAt = 0;
		text = new StringBuffer(9);
		setElapsed(elapsed);
	}

	/**
	 * Sets the time elapsed
	 */
	public final void setElapsed(long elapsed)
	{
		this.elapsed = elapsed;
		
		// Moving back below the alarm re-arms it, so it can fire again.
		if (alarmSet && elapsed < alarmTime)
			alarmFired = false;
		
		// While running, restarts the span from now, so the new value is not added to time already
		// run.
		if (startedAt != 0)
			startedAt = SystemClock.uptimeMillis();
		
		tick();
	}
	
	public final void setAlarm(long alarm)
	{
		if (alarm < 0)
			throw new IllegalArgumentException("Alarm is negative");
		
		alarmTime = alarm;
		alarmSet = true;
		alarmFired = false;
		tick();
	}
	
	public final long getAlarm()
	{
		return alarmSet ? alarmTime : -1;
	}
	
	public final void pause()
	{
		if (startedAt != 0)
		{
			elapsed += SystemClock.uptimeMillis() - startedAt;
			startedAt = 0;
			// Stops pending ticks on the main handler.
			ViewUtils.mainHandler.removeCallbacks(ticker);
		}
	}
	
	public final void resume()
	{
		if (startedAt == 0)
		{
			startedAt = SystemClock.uptimeMillis();
			ticker.run();
		}
	}
	
	/**
	 * Returns the millisecond time elapsed.
	 */
	public final long getElapsed()
	{
		long elapsed = this.elapsed;
		
		if (startedAt != 0)
			elapsed += SystemClock.uptimeMillis() - startedAt;
		
		return elapsed;
	}
	
	@Override
	public final String toString()
	{
		return text.toString();
	}
	
	public long tick()
	{
		long elapsed = getElapsed();
		boolean newAlarmFired;
		
		if (alarmSet)
		{
			if (elapsed >= alarmTime)
			{
				// True only on the first tick at or past the alarm, so onEvent fires once per
				// arming.
				newAlarmFired = !alarmFired;
				alarmFired = true;
				elapsed = 0;
			}
			else
			{
				newAlarmFired = false;
				// Shows the time left rounded up to whole seconds: alarm 5000 and elapsed 1200
				// give 4799, shown as 4.
				elapsed = alarmTime - elapsed + 999;
			}
		}
		else
		{
			newAlarmFired = false;
		}
		
		long seconds = elapsed / 1000;
		text.delete(0, text.length());
		
		if (format != 0)
		{
			seconds %= 60;
			
			if (format != 1 || elapsed >= 60000)
			{
				// Example with format 2 and 3725000 ms: seconds 5, minutes 2 and hours 1 give
				// "1:02:05".
				long minutes = elapsed % 3600000 / 60000;
				
				if (format == 3 || elapsed >= 3600000)
				{
					text.append(elapsed / 3600000);
					text.append(':');
					if (minutes < 10)
						text.append('0');
				}
				text.append(minutes);
				text.append(':');
				
				if (seconds < 10)
				{
					text.append('0');
				}
			}
		}
		text.append(seconds);
		
		if (listener != null)
		{
			// The same buffer is cleared and rebuilt on each tick.
			listener.onTextEvent(text);
			
			if (newAlarmFired)
				listener.onEvent();
		}
		
		// With no alarm, returns the ms to the next whole second (elapsed 1200 gives 800); while
		// counting down, the ms until the shown second drops (4799 gives 800); once the alarm has
		// fired, 0.
		return !alarmSet ? 1000 - elapsed % 1000 : !alarmFired ? elapsed % 1000 + 1 : 0;
	}
}
