/*
 * Single shared Observable that the web fragments observe to learn which page to reload; the int
 * codes below are the payloads passed to notifyChange.
 */
package com.zenvafen.common;

import java.util.Observable;

/**
 *
 * 观察者模式刷新WebView
 */
public class GeneralObservable extends Observable{

	private static GeneralObservable generalObservable;

	public static final  int REFRESH_RENTCAR_WEB = 1000;

	public static final int REFRESH_CHARGE_WEB = 1001;

	private GeneralObservable() {

	}

	public static synchronized GeneralObservable getInstance(){
		if (generalObservable == null) {
			generalObservable = new GeneralObservable();
		}
		return generalObservable;
	}

	public void notifyChange(Object object){
		// Observable ignores notifyObservers unless the changed flag is set, so this call must
		// come first.
		setChanged();
		notifyObservers(object);
	}
}
