/*
 * Callback contract for a view component: lifecycle notifications, child insertion at an index,
 * and binding a reflected method to a view attribute.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface ClassProxyListener extends ViewComponent {
	void onStart();
	void onStop();
	void onChildAdded(ViewComponent child, Integer index);
	void onCreate();
	<S,T,V> void bindMethod(ViewAttribute<S,T,V> attribute, Method method);
	void onPause();
	void onDestroy();
	void onDetach();
}
