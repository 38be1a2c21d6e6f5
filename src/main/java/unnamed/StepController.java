package unnamed;

/**
 * Runs numbered steps; navigation requested inside onEnter is queued and applied by the running
 * loop instead of recursing.
 */
public abstract class StepController<T>
{
	private int pendingStep;
	private boolean inProgress;
	private boolean backward;
	
	/**
	 * Result of previous step
	 */
	protected T result;
	
	/**
	 * Current step, -1 if none
	 */
	public int currentStep = -1;
	
	/**
	 * Executed on step enter; navigation requested here is applied after it returns
	 * @param step - new entered step
	 */
	protected abstract void onEnter(int step);
	
	/**
	 * Executed on step leave
	 */
	protected void onLeave(int step)
	{
	}
	
	/**
	 * Should be used every time when new step result obtained
	 * @param result - result from previous step
	 */
	public final void setResult(T result)
	{
		// Result cannot change during a transition, since leaving a step clears it.
		if (inProgress)
		{
			throw new IllegalStateException("Passing forbidden while going to another step");
		}
		this.result = result;
	}
	
	/**
	 * Should only be used to start execution
	 */
	public final void start()
	{
		navigate(0, false);
	}
	
	/**
	 * Switch to next step
	 */
	public final void next()
	{
		navigate(currentStep + 1, false);
	}
	
	/**
	 * Switch to previous step
	 */
	public final void previous()
	{
		navigate(currentStep - 1, true);
	}
	
	/**
	 * Go to backward or forward step, depending on last navigation direction
	 */
	protected final void proceed()
	{
		if (backward)
			previous();
		else
			next();
	}

	/**
	 * Leave the current step without entering another
	 */
	protected final void reset()
	{
		navigate(-1, false);
	}
	
	/**
	 * Go to arbitrary step
	 * @param step - new step
	 */
	protected final void goTo(int step)
	{
		navigate(step, false);
	}
	
	private void navigate(int step, boolean backward)
	{
		this.backward = backward;
		// -2 marks no pending request; anything below -1 is clamped to -1, meaning no step.
		pendingStep = Math.max(step, -1);
		
		if (inProgress)
			return;
		
		inProgress = true;
		try
		{
			do
			{
				// Going backward skips onLeave and keeps the result.
				if (currentStep >= 0 && !this.backward)
				{
					onLeave(currentStep);
					result = null;
				}
				currentStep = pendingStep;
				pendingStep = -2;
				if (currentStep >= 0)
					onEnter(currentStep);
			}
			while (pendingStep >= -1);
		}
		finally
		{
			inProgress = false;
		}
	}
}
