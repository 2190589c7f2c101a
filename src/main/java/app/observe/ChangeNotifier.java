/*
 * Observable whose no-argument notifyObservers marks itself changed first, so every call reaches
 * the registered observers.
 */
package app.observe;

import java.util.Observable;

public final class ChangeNotifier extends Observable {
	@Override
	public void notifyObservers() {
		setChanged();
		super.notifyObservers();
	}
}
