/*
 * Abstract AsyncTask base whose public constructor passes null, false and an empty message to a
 * private constructor whose body uses none of them.
 */
package velravo.vhs.healthrun.util;

import android.app.Activity;
import android.os.AsyncTask;

public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object>{
	public BaseAsyncTask(){		
		this(null, false, "");
	}
	private BaseAsyncTask(Activity activity, boolean showProgress,
			String progressMsg){
		
	}
	@Override
	protected void onPostExecute(Object o){
		super.onPostExecute(o);
	}
}
