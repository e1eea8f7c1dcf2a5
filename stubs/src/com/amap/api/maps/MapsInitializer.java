/* Stand-in for the AMap SDK: the renderer needs no setting up here, so this does nothing. */
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public class MapsInitializer {

	public static void initialize(Context context) throws RemoteException {
	}
}
