/*
 * Plays audio clips given by URL through one shared MediaPlayer and caches each download on
 * external storage, in a file named by the MD5 hex of its URL. play tells the previous listener it
 * is finished, makes the new callback current, then plays the cached file at once or downloads it
 * first on a background thread. startPlayer does nothing unless its callback is still the current
 * listener, so a download from an earlier request cannot start after a newer play call. play,
 * stopPlayback and startPlayer all synchronize on the class.
 */
package velravo.vhs.healthrun.util;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VoicePlayer {

	private static File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() , "/HealthRun/Cache/Voice");
	private static MediaPlayer player = new MediaPlayer();
	private static TagLogger pathLogger = new TagLogger();
	
	public static PlayListener listener;

	private final static char hexDigits[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String md5(String pathOfSignal) {
		String resultString = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(pathOfSignal.getBytes());
			resultString = toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Each byte is split into its high and low nibbles in upper-case hex, so 0x3C gives
			// "3C" and a 16-byte MD5 digest gives 32 characters.
			sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
			sb.append(hexDigits[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	public static synchronized void stopPlayback(){
		// Stops the current clip and reports completion to the current listener, which stays
		// registered.
		player.stop();
		if (listener != null) {
			listener.onComplete();
		}
	}
	
	public static synchronized void play(final String pathOfSignal, final PlayListener callback ){
		// The previous request's listener is told it is complete before it is replaced, even if
		// its clip never started.
		if (listener != null) {
			listener.onComplete();
		}
		listener = callback;
		pathLogger.errorIfEnabled(pathOfSignal);
		// Naming the file by the URL's hash lets repeat requests for the same URL reuse the cached
		// file.
		final File localSignalFile = new File(getCacheDir(), md5(pathOfSignal));
		pathLogger.errorIfEnabled(localSignalFile.getAbsolutePath());
		if(!localSignalFile.exists()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream inputStream = null;
					OutputStream fos = null;
					try {
						localSignalFile.createNewFile();
						URL url;
						url = new URL(pathOfSignal);
						URLConnection conn = url.openConnection();
						int contentLength = conn.getContentLength();
						System.out.println("长度 :" + contentLength);
						inputStream = conn.getInputStream();
						byte[] getData = new byte[1024];
						fos = new FileOutputStream(localSignalFile);
						int length = 0;
						while ((length = inputStream.read(getData)) != -1) {
							fos.write(getData, 0, length);
						}
						fos.close();
						inputStream.close();
						// Both streams are closed first, so the player reads the complete file.
						startPlayer(localSignalFile.getAbsolutePath(), callback, null);
					} catch (Exception e) {
						// A failed download removes the partial file so that the next play call
						// downloads it again.
						localSignalFile.delete();
						e.printStackTrace();
					} finally {
						closeQuietly(fos);
						closeQuietly(inputStream);
					}
				}
			}).start();
		}else{
			startPlayer(localSignalFile.getAbsolutePath(), callback, null);
		}
	}
	
	private static String getCacheDir(){
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		return cacheDir.getAbsolutePath();
	}
	
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static synchronized void startPlayer(String localPath, final PlayListener callback, String callId){
		// A callback that is no longer the current listener has been replaced by a newer play
		// call, so its clip is dropped.
		if (callback != listener) {
			return;
		}
		player.stop();
		// The old player is released and a fresh one is created for each clip. Its completion
		// handler reports to this clip's callback.
		player.release();
		player = new MediaPlayer();
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				callback.onComplete();
			}
		});

		try {
			// onStart fires before the data source is prepared. prepare() blocks the calling
			// thread until the file is ready, and any exception is only printed.
			listener.onStart();
			player.setDataSource(localPath);
			player.setLooping(false);
			player.prepare();
			player.setVolume(1.0f, 1.0f);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Callbacks for one play request: onStart fires just before playback, and onComplete fires on
	 * natural end, on stopPlayback, or when a newer play call replaces the request.
	 */
	public interface PlayListener{
		public void onComplete();
		public void onStart();
	}
}
