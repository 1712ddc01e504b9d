/*
 * Hosts the game's OpenGL surface and prepares the RetroEngine for it. The constructor tells the
 * engine where the game data archive and save file live and what the screen size is, installs the
 * renderer, and moves an old save from external storage into internal storage when storage
 * permissions are held. Pause and resume stop and restart the engine's audio along with the view.
 */
package com.calvotor.sonicCD;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import com.christianwhitehead.rsdk.RetroEngine;
import com.calvotor.f2fdownloader.f2fDownloaderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SonicCDView extends GLSurfaceView {
	public SonicCDRenderer mRenderer;

	public SonicCDView(Context context, Point screenDimension, SonicCDActivity activity)
	{
		super(context);

		// The constructor always passes false, so game data comes from the asset packed inside the
		// APK; the engine is configured before setRenderer, which starts the rendering thread.
		SetupAPKPackage(context,false);
		RetroEngine.setScreenDimensions(screenDimension.x, screenDimension.y);

		mRenderer = new SonicCDRenderer(activity);
		setRenderer(mRenderer);

		// The old save sits on external storage, so migration runs only when both read and write
		// permissions are already granted.
		if (activity.hasPermissions(context,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			CopyOldSaveGame(context);
		}

	}

	/**
	 * Points the engine at the game data, either as a byte range inside the installed APK or as an
	 * OBB file, then sets the internal files directory as the save location.
	 */
	public void SetupAPKPackage(Context context,boolean obb)
	{
		if(!obb) {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo appInfo;
			try {
				appInfo = manager.getApplicationInfo(context.getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			}

			long fileOffset = 0;
			long fileLen = 0;
			// Find length and offset of the Data.rsdk.xmf asset inside the APK
			try {
				// openFd works only for assets stored uncompressed; if it fails, offset and length
				// stay 0 and the APK path is still passed on.
				AssetFileDescriptor fd = context.getAssets().openFd("Data.rsdk.xmf");
				fileOffset = fd.getStartOffset();
				fileLen = fd.getLength();
				fd.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			// sourceDir is the installed APK file; an asset starting at byte 4096 with length 1000
			// tells the engine to read bytes 4096 through 5095 of that file.
			RetroEngine.setAPKDirectory(appInfo.sourceDir, fileOffset, fileLen);
		}
		else // Use OBB expansion file
		{
			RetroEngine.setAPKDirectory(f2fDownloaderActivity.getFullPathObb(context, 1),0,0);
		}
		
		RetroEngine.setSaveFileName(context.getFilesDir().getPath());

	}
	/**
	 * Moves SGame.bin from the external app folder into internal storage and overwrites any
	 * internal copy.
	 */
	public static void CopyOldSaveGame(Context context){
		try {
			String source = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.calvotor.freetime.soniccd/files/SGame.bin";
			File sourceFile = new File(source);
			if (sourceFile.exists()) {
				String destination = context.getFilesDir().getPath() + "/SGame.bin";
				File destinationFile = new File(destination);

				try (InputStream in = new FileInputStream(sourceFile);
					 OutputStream out = new FileOutputStream(destinationFile)) {
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.flush();
				}

				try {
					// Reached only after the copy succeeded and both streams were closed, so a
					// failed copy leaves the old file in place.
					new File(source).delete();
					Log.e("tag", "CopyOldSaveGame: delete file game");
				} catch (Exception e) {
					Log.e("tag", e.getMessage());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

    /**
     * Copies the internal SGame.bin back to the external app folder and overwrites it there; a
     * missing source file or folder raises an IOException that is only logged.
     */
    public void CopyNewSave(Context context){
		try {
			String destination = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.calvotor.freetime.soniccd/files/SGame.bin";
			File destinationFile = new File(destination);

			String source = context.getFilesDir().getPath() + "/SGame.bin";
			File sourceFile = new File(source);

			try (InputStream in = new FileInputStream(sourceFile);
				 OutputStream out = new FileOutputStream(destinationFile)) {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.flush();
			}

		} catch(IOException e) {
			e.printStackTrace();
		}

	}

	void TestOldSave(){
		try {
			String pathExt = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.calvotor.SonicCD/files/";
			String pathSave = pathExt + "SGame.bin";
			File file = new File(pathExt);
			if (!file.exists()){
				file.mkdirs();
			}
			File save = new File(pathSave);
			if (!save.exists()){
				save.createNewFile();
			}
			// Opening the stream truncates the file, so any save already at this path is emptied.
			FileOutputStream fos = new FileOutputStream(save);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Points the engine's save path at the external folder, replacing the internal path set by
		// SetupAPKPackage.
		RetroEngine.setSaveFileName(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.calvotor.freetime.soniccd/files/SGame.bin");
		Log.e("freetimesonicCD", "SetupAPKPackage: "+Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.calvotor.freetime.soniccd/files/SGame.bin" );
	}

	@Override
	public void onPause() 
	{
		// The audio queue is stopped only if the engine created it, and before the GL thread
		// pauses; onResume restarts it only after the thread resumes.
		if (RetroEngine.audioCreated)
			RetroEngine.stopAudioBufferQueue();
		super.onPause();
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		if (RetroEngine.audioCreated)
			RetroEngine.startAudioBufferQueue();
	}
}
