package velravo.vhs.healthrun.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import velravo.vhs.healthrun.AppTestRunner;

@RunWith(AppTestRunner.class)
public class NetworkUtilTest {

	@Test
	public void followsTheActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(NetworkUtil.isNetworkAvailable(context));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(NetworkUtil.isNetworkConnected(context));

		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkUtil.isConnected(context));
	}
}
