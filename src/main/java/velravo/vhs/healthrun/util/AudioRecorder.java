/*
 * Records 16-bit mono PCM from the microphone at 8000 Hz into a raw file on a background thread
 * and, when stopped, encodes that file to MP3 with FLameUtils. startRecording creates the
 * AudioRecord on first use, prepares the files and starts the writer thread. stopRecording stops
 * the device, waits for the thread and then encodes. The volatile isRecording flag is the only
 * signal between caller and writer, and the handler gets a rough volume level with what = 10001
 * after each read. release frees the device without clearing the field, so it has to be the last
 * call.
 */
package velravo.vhs.healthrun.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * 录音工具类，先录制PCM，然后转成MP3
 */
public class AudioRecorder {
	// 音频录制实例
	private AudioRecord recorder;
    
    /**
     * Either path may be null, and createOutputFiles then makes a timestamp-named file in the
     * private audio_recorder_2_mp3 directory.
     */
    private String rawPath = null, mp3Path = null;
	private Activity activity;
	/**
	 * isRecording is volatile because the writer thread polls it from another thread.
	 */
	private volatile boolean isRecording = false, encoded = false;
	private Thread audioThread;
	private short[] audioBuffer;
	private Handler handler;
	
	/**
	 * @param rawPath 原始格式音频文件绝对路径
	 * @param mp3Path MP3格式音频文件绝对路径
	 */
	public AudioRecorder(Activity activity,String rawPath,String mp3Path, Handler handler){
		this.activity = activity;
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
		
		//确保目录存在
		createParentDirs(mp3Path);
		createParentDirs(rawPath);
		this.handler = handler;
		
	}

    /**
     *
     * @Description 录音写入文件，采用AudioRecord实例的read(buffer)方法读取录音数据，并写入指定文件
     */
    private void writeAudioToFile(final File file){
        // The thread owns the stream: it reads until isRecording turns false, then flushes and
        // closes the file, even after an IOException.
        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {        
                long data = 0;
                int read = 0;
                DataOutputStream dos = null;
                try {
                	dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    while (isRecording) {     
                        data = 0;
                        // read gives the number of shorts filled, and writeShort stores each one
                        // high byte first.
                        read = recorder.read(audioBuffer, 0, audioBuffer.length);                           
                        for (int i = 0; i < read; i++) {
                            dos.writeShort(audioBuffer[i]);
                            // One square is at most 32768², which still fits in an int before
                            // being added to the long sum.
                            data += audioBuffer[i] * audioBuffer[i];
                        }
                        
                        // 根据本次读取的平均能量估算音量，发送给handler
                        data = (int) ((float) data / (float) read);  
                        data = Math.abs(data / 10000);
                        data >>= 1;
                        if(handler!=null){
                        	Message m = new Message();
            				m.what = 10001;
            				m.obj = (int) data;
            				handler.sendMessage(m);
                        }
                    }
                } catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(dos!=null){
						try {
							dos.flush();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								dos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
            }
        });     
        audioThread.start();
    }
	
    
    /**
	 *
	 * @Description 确保文件目录存在
	 * @param filePath,文件绝对路径
	 */
	private void createParentDirs(String filePath){
		// Any failure, including a null path or a path without a parent, is printed and ignored,
		// so the constructor does not throw from here.
		try {
			File f = new File(filePath);
			File parentDir = f.getParentFile();
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}   


	/**
	 * 执行shell命令，返回命令是否执行完成
	 */
	private boolean execCommand(String cmd) {
		// Returns true once the process ends, whatever its exit code, and false only if starting
		// or waiting throws.
		Process proc = null;
		try {
			proc = Runtime.getRuntime().exec(cmd);
			proc.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				proc.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private void initRecorder(){
		// 根据录音参数构建录音实例
		int buffersize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioBuffer = new short[buffersize];
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize);
	}
	
	private void createOutputFiles(){
		try {	
			// Both files share one millisecond timestamp name and differ only by extension, while
			// paths given to the constructor are kept.
			String pcmFileName = String.valueOf(System.currentTimeMillis());
			//初始化存储pcm原始采样数据文件
			if(rawPath==null){
				File pcmFile = new File(activity.getDir("audio_recorder_2_mp3", Context.MODE_PRIVATE), pcmFileName+".raw");
				pcmFile.createNewFile(); 
				rawPath = pcmFile.getAbsolutePath();
			}
			//初始化输出mp3文件
			if(mp3Path==null){
				File mp3File = new File(activity.getDir("audio_recorder_2_mp3", Context.MODE_PRIVATE), pcmFileName+".mp3");
				mp3File.createNewFile(); 
				mp3Path  = mp3File.getAbsolutePath();
			}
			
			execCommand("chmod 777 " + rawPath);
	        execCommand("chmod 777 " + mp3Path);

			
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * 
	 * @Description 删除录制生成的文件
	 * @param deleteType,1=只删除原始格式文件，2=只删除MP3格式文件，3=两种都删除
	 */
	public void deleteRecordFiles(int deleteType){
		// Any other deleteType does nothing. A null path throws inside new File, and the exception
		// is caught and printed.
		switch (deleteType) {
		case 1: //只删除原始格式文件
			try {
				File file = new File(rawPath);
				if(file.exists()) file.delete();
			} catch (Exception e) {	
				e.printStackTrace();
			}
			break;
		case 2: //只删除转换后MP3文件
			try {
				File file = new File(mp3Path);
				if(file.exists()) file.delete();
			} catch (Exception e) {	
				e.printStackTrace();
			}
			break;
		case 3://两种格式都删除
			try {
				File file = new File(rawPath);
				if(file.exists()) file.delete();
				file = new File(mp3Path);
				if(file.exists()) file.delete();
			} catch (Exception e) {	
				e.printStackTrace();
			}
			break;
		}

	}
	/**
	 *
	 * @Description 开始录音，MP3文件用来保存最终录音结果，raw文件用来保存当前录音结果，并实时回调录音音量大小
	 */
	public boolean startRecording(){
		// A call while already recording returns true at once without a second thread. The flag is
		// set before the thread starts so that its loop does not exit immediately.
		if(isRecording) return isRecording;
		// 如果已经存在recorder，就不用再初始化
		if(recorder == null){
			initRecorder();
		}
		createOutputFiles();
		recorder.startRecording();
		isRecording = true;
		writeAudioToFile(new File(rawPath));
		return isRecording;
	}
	
	/**
	 * 
	 * @Description 结束录音
	 */
	public boolean stopRecording(){
		if(!isRecording) return isRecording;

		// Stopping the device and clearing the flag come before the join, so the writer finishes
		// and closes the raw file before the encoder reads it.
		recorder.stop();
		isRecording = false;
		try {
			if(audioThread!=null) audioThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	    
		//开始编码
		FLameUtils lameUtils = new FLameUtils(1, 8000, 96);
		
		encoded = lameUtils.raw2mp3(rawPath, mp3Path);
		// True only when the MP3 conversion reported success.
		return !isRecording && encoded; 
	}
	

	/**
	 *
	 * @Description 释放资源
	 */
	public void release(){
		if(recorder!=null) recorder.release();
		activity = null;
	}

}
