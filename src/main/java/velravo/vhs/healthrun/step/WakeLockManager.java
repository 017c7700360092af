/*
 * Keeps the CPU running by holding a partial wake lock obtained from PowerManager. acquire creates
 * and takes the lock only when none is held and the enabled flag is set. release frees it and
 * clears the field so it can be acquired again. getInstance lazily creates a shared instance, and
 * instanceCount counts constructor calls.
 */
package velravo.vhs.healthrun.step;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager {
	private PowerManager.WakeLock wakeLock;

	// 实例化的计数器
	private static int instanceCount = 0;
	
	/** 开关防止休眠模式 */
	private static boolean enabled = true;
	
	public WakeLockManager()
	{
		instanceCount++;
	}
	// 防止休眠获取单一实例
	private static WakeLockManager instance = null;
	public static WakeLockManager getInstance(){
		if(instance == null) instance = new WakeLockManager();
		return instance;
	}

    /**
     * 获得唤醒锁，防止手机CPU休眠.
     * */
	public void acquire(Context context)
	{
		if(wakeLock == null && enabled)
		{
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
			wakeLock.acquire();
		}		
	}
	/**
	 * 释放唤醒锁.
	 * */
	public void release()
	{
		if(wakeLock != null && enabled)
		{
			wakeLock.release();
			wakeLock = null;
		}
	}
}
