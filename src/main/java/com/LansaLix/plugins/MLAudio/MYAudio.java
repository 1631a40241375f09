package com.LansaLix.plugins.MLAudio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MYAudio implements MLPlugin {
	private MLinkBaseActivity mctx;
	public MediaPlayer mp = null;
	private int num = -1;
	private int streamMaxVolume;
	private String filePath;
	public boolean isPlay;

	public MYAudio(String filePath, MLinkBaseActivity ctx) {
		mctx = ctx;
		AudioManager audioManager = (AudioManager) ctx
				.getSystemService(ctx.AUDIO_SERVICE);
		streamMaxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.filePath = filePath;
		initMedia(filePath);
		// The key is this object's identity hash in decimal. onCompletion sends the same number to
		// Lua as android_Music(n), so Lua can find the player in mediamap.
		key = Integer.toString(this.hashCode());
		WeakReference<MYAudio> wr = new WeakReference<MYAudio>(this);
		synchronized (mediamap) {
			mediamap.put(key, wr);
		}
	}

	public void initMedia(String filePath) {
		mp = new MediaPlayer();
		// 优先加载工作目录下的文件，否则加载Assets里的
		try {
			// A file under workPath takes precedence over an asset with the same relative path.
			// The stream or descriptor is closed also when setDataSource throws.
			File f = new File(mctx.workPath + "/" + filePath);
			if (f.isFile()) {
				try (FileInputStream fis = new FileInputStream(f)) {
					mp.setDataSource(fis.getFD());
				}
			} else {
				try (AssetFileDescriptor afd = mctx.getAssets().openFd(filePath)) {
					FileDescriptor fd = afd.getFileDescriptor();
					mp.setDataSource(fd, afd.getStartOffset(), afd.getLength());
				}
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

	}

	/**
	 * 创建音频
	 * 
	 * @param filePath
	 *            音频路径
	 * @param ctx
	 *            上下文
	 * @return 音频对象
	 */
	public static MYAudio CreateAudio(String filePath, MLinkBaseActivity ctx) {
		return new MYAudio(filePath, ctx);
	}

	/**
	 * 播放音效
	 * 
	 * @param n
	 *            -1.循环播放 其他.播放一次
	 * 
	 */
	public void PlayAudio(Number n) {
		// A call is ignored while the player is playing. Otherwise the player is released and
		// rebuilt, so playing again after AudioPause starts from the beginning.
		if (mp == null || !mp.isPlaying()) {
			try {
				if (mp != null) {
					mp.release();
					mp = null;
				}
				initMedia(filePath);
				mp.prepare();
			} catch (Exception e) {
				// An unprepared player cannot start, so nothing plays.
				e.printStackTrace();
				return;
			}

			// -1 loops with no completion callback. Any other value plays once.
			num = n.intValue();
			if (num == -1) {
				mp.setLooping(true);
			} else {
				mp.setLooping(false);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mctx.doLuaString("android_Music(" + MYAudio.this.hashCode() + ")");
						isPlay = false;
					}
				});
			}

			mp.start();
			isPlay = true;
		}
	}

	/**
	 * 完全关闭音频播放
	 */
	public void AudioClose() {
		// A playing player is stopped first; a paused or completed one is released too.
		if (mp != null) {
			if (mp.isPlaying())
				mp.stop();
			mp.release();
			mp = null;
			isPlay = false;
		}

	}

	/**
	 * 暂停并重置音频播放
	 */
	public void AudioStop() {
		if (mp != null && mp.isPlaying()) {
			mp.pause();
			mp.reset();
			isPlay = false;
		}
	}

	/**
	 * 暂停音频播放，仍可以继续播放
	 */
	public void AudioPause() {
		if (mp != null && mp.isPlaying()) {
			mp.pause();
			isPlay = false;
		}
	}

	/**
	 * 设置音效音量
	 * 
	 * @param n
	 *            音量值
	 */
	public void SetVolume(Number n) {
		// n is a percentage: MediaPlayer takes a scalar 0..1, so n = 50 gives 0.5 on both
		// channels. After AudioClose there is no player, and nothing is set.
		if (mp != null)
			mp.setVolume(n.floatValue() / 100, n.floatValue()
					/ 100);
	}

	/**
	 * The map holds only weak references, so an entry does not keep a player alive. finalize
	 * removes the entry once the object is collected, on the finalizer thread, so put and remove
	 * are synchronized on the map. It stays a plain HashMap, whose methods a script can call.
	 */
	public static HashMap<String, WeakReference<MYAudio>> mediamap = new HashMap<String, WeakReference<MYAudio>>();
	private String key = null;

	@Override
	protected void finalize() {
		synchronized (mediamap) {
			mediamap.remove(key);
		}
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public int hashcode() {
		return this.hashCode();
	}

	@Override
	public void onPluginStart() {
		
	}

	@Override
	public void onPluginResume() {
		
	}

	@Override
	public void onPluginPause() {
		
	}

	@Override
	public void onPluginDestroy() {
		
	}

	@Override
	public void onPluginCreate() {
		
	}
}
