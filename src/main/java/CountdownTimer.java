public class CountdownTimer
{
	public long elapsedMs;
	public long remainingMs;
	public long lastTickMs;
	public long lastRemainingMs;
	long startMs;
	
	public CountdownTimer(long ms)
	{
		this.reset(ms);
	}

	public void reset(long ms)
	{
		this.elapsedMs=0;
		this.remainingMs=ms;
		this.startMs=ms;
		this.lastTickMs=0;
	}

	public void tick()
	{
		if(this.remainingMs>0)
		{
			long now=System.currentTimeMillis();
			// The first tick after a reset only starts the clock. Each later step is capped at one
			// second, so a stall counts as only 1000 ms.
			long deltaMs=this.lastTickMs==0 ? 0 : now-this.lastTickMs;
			this.lastTickMs=now;
			if(deltaMs>(long) 1000)
			{
				deltaMs=(long) 1000;
			}

			this.elapsedMs+=deltaMs;
			this.lastRemainingMs=this.remainingMs;
			// This can go below zero; later ticks then change nothing.
			this.remainingMs-=deltaMs;
		}
	}

	public int remainingSeconds()
	{
		return (int) this.remainingMs/1000;
	}

	public int lastRemainingSeconds()
	{
		return (int) this.lastRemainingMs/1000;
	}

	public void updateElapsed()
	{
		long now=System.currentTimeMillis();
		// Unlike tick, the first call counts a full second (lastTickMs is 0), so elapsedSeconds
		// never reads 0 and the spawn waves that read it start at second 5.
		long deltaMs=now-this.lastTickMs;
		this.lastTickMs=now;
		if(deltaMs>(long) 1000)
		{
			deltaMs=(long) 1000;
		}

		this.elapsedMs+=deltaMs;
	}

	public int elapsedSeconds()
	{
		return (int) this.elapsedMs/1000;
	}
}
