package com.ei.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of observers keyed by a string; WebService uses its class name as the key. Observers
 * are held until unSubscribe is called.
 */
public class ObserverService
{
	public interface ObserverInterface
	{
		void notifyObserver(Object data);

		void notifyError(Object data);
	}

	private static final Map<String, List<ObserverInterface>> observers = new HashMap<>();

	/**
	 * Subscribing the same observer twice to a key has no more effect than once.
	 */
	public static synchronized void subscribe(String key, ObserverInterface observer)
	{
		List<ObserverInterface> list = observers.get(key);
		if (list == null)
		{
			list = new ArrayList<>();
			observers.put(key, list);
		}
		if (!list.contains(observer))
		{
			list.add(observer);
		}
	}

	/**
	 * Removes the observer from every key.
	 */
	public static synchronized void unSubscribe(ObserverInterface observer)
	{
		for (List<ObserverInterface> list : observers.values())
		{
			list.remove(observer);
		}
	}

	/**
	 * Calls notifyObserver(key) on every observer of the key.
	 */
	public static void notify(String key)
	{
		for (ObserverInterface observer : getObservers(key))
		{
			observer.notifyObserver(key);
		}
	}

	/**
	 * Calls notifyError(key) on every observer of the key.
	 */
	public static void notifyError(String key)
	{
		for (ObserverInterface observer : getObservers(key))
		{
			observer.notifyError(key);
		}
	}

	/**
	 * A copy, so observers may subscribe or unsubscribe while being notified.
	 */
	private static synchronized List<ObserverInterface> getObservers(String key)
	{
		List<ObserverInterface> list = observers.get(key);
		return list == null ? new ArrayList<ObserverInterface>() : new ArrayList<>(list);
	}
}
