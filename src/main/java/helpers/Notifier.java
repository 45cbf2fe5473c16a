/*
 * Holds one process-wide Observable; notifyChange marks it changed, then notifies every registered
 * observer with the given argument.
 */
package helpers;

import java.util.Observable;

public class Notifier extends Observable
{
	private static Notifier instance = new Notifier();
	
	private Notifier(){}
	
	public static Notifier getInstance()
	{
		return instance;
	}
	
	public void notifyChange(Object arg)
	{
		synchronized(this)
		{
			setChanged();
			notifyObservers(arg);
		}
	}
}
