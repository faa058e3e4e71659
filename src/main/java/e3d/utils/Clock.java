/*
 * Accumulates nanoseconds from System.nanoTime over one or more start/stop intervals, with m_start
 * set to -1 marking a stopped clock.
 */
package e3d.utils;

public class Clock 
{
	protected long m_elapsed = 0; //ns
	protected long m_start = -1; //ns
	
	public Clock(){}
	
	public Clock(boolean autostart)
	{
		if(autostart) start();
	}
	
	public void init()
	{
		m_start   = -1;
		m_elapsed =  0;
	}
	
	
	public boolean isRunning()
	{
		if(m_start >= 0) return true;
		else return false;
	}
	
	public void start()
	{
		m_start = System.nanoTime();
	}
	
	public long stop()
	{
		final long stop    = System.nanoTime();
		final long elapsed = stop - m_start;
		
		m_elapsed += elapsed; 	
		m_start = -1;
		
		return elapsed;
	}
	
	public long elapsed()
	{
		// A running clock adds the still-open interval to the stored total.
		if(m_start >= 0)
			return m_elapsed + (System.nanoTime() - m_start);
		else
			return m_elapsed;
	}
	
	/**
	 * Integer division truncates, so 1999999 ns gives 1 ms.
	 */
	public static long ns2ms(long ns)
	{
		return ns/1000000;
	}
	
	public static long ns2s(long ns)
	{
		return ns/1000000000;
	}
}
