// Stand-in for the analytics service's util: the service is not rebuilt here, so nothing is reported.
package umeng;

import android.content.Context;

public class util {
	public static void pause(Context context) {
	}
}
