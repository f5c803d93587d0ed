package com.dallelor.janoslib.datastructures;

import java.util.Vector;

/**
 * A first-in, first-out queue that can be read by index, oldest first.
 */
public class Queue<T>
{
	private final Vector<T> _elements = new Vector<T>();

	public synchronized void enqueue(T element)
	{
		_elements.addElement(element);
	}

	public synchronized T dequeue()
	{
		if (_elements.isEmpty())
		{
			return null;
		}
		T element = _elements.firstElement();
		_elements.removeElementAt(0);
		return element;
	}

	public synchronized int size()
	{
		return _elements.size();
	}

	public synchronized T elementAt(int index)
	{
		return _elements.elementAt(index);
	}
}
