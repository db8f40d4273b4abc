/*
 * Copies a map data folder from a USB storage path into the external storage directory while a
 * dialog shows the progress. Building the dialog inflates the progress view, and setupViews either
 * shows the not-found page or counts every entry under the source and starts a worker thread that
 * copies the tree recursively. The worker updates the shared counters and the failure flag, and
 * each update posts a runnable to the activity's UI thread that reads those fields when it runs.
 * When the copy ends, the title shows success or failure and the negative button is relabeled, but
 * it dismisses the dialog in both cases.
 */
package com.tortafen.account.widget;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.account.utility.DebugHelper;
import com.tortafen.accountsystem.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MapDbCopyDialog extends BaseCustomDialog {
	
	public static final String TAG = MapDbCopyDialog.class.getSimpleName();

	public static final int VIEWFLIPPER_CHILD_NOT_FOUND_USB_DB = 0;
	public static final int VIEWFLIPPER_CHILD_SUCCESS = 1;
	
	ViewFlipper mViewFlipper;
	TextView mTextViewFileName;
	ProgressBar mProgressBar;
	TextView mTextViewProgress;
	TextView mTextViewTotalFileCount;

	
	int mTotalFilesLength;//保存地圖db檔案數量
	int mCurrentFilesLength = 0;//記錄已經複製的地圖db檔案數量
	/**
	 * Set on the worker thread by a failed folder listing or a stream error, and never cleared.
	 * Each copy call checks it first, so after one failure the rest of the tree is skipped.
	 */
	boolean mCopyFailed = false;
	Activity mActivity;
	
	public static MapDbCopyDialog newInstance(Activity activity) {
		return new MapDbCopyDialog(activity, R.style.AppThemeDialog);
	}
	
	public MapDbCopyDialog(Activity activity, int theme){
		super(activity, theme);
		
		mActivity = activity;
		// Runs after the base constructor has set up the default layout, so setView can place the
		// progress view in its content area. The copy itself starts here, at construction.
		setCustomView();
	}

	private void setCustomView() {
		View view = getLayoutInflater().inflate(R.layout.dialog_copy_map_db, null);
		setView(view);
		
		findViews(view);
		setupViews();
		
		setNegativeButton(mActivity.getString(R.string.cancel));
	}
	
	public void setNegativeButton(CharSequence text){
		super.setNegativeButton(text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Looks the views up in the inflated progress view rather than in the dialog. It is a separate
	 * overload from the base findViews().
	 */
	protected void findViews(View view) {
		
		mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		mTextViewFileName = (TextView) view.findViewById(R.id.textView_file_name);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mTextViewProgress = (TextView) view.findViewById(R.id.textView_progress);
		mTextViewTotalFileCount = (TextView) view.findViewById(R.id.textView_total_file_count);
	}
	
	/**
	 * @param fileName
	 * 更新當前複製的檔案名稱
	 */
	protected void updateCurrentFileName(final String fileName) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTextViewFileName.setText(fileName);
			}
		});
		
	}
	
	/**
	 * 更新當前複製的檔案數量/總數
	 */
	protected void updateTotalFileCount() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTextViewTotalFileCount.setText(mCurrentFilesLength + "/" + mTotalFilesLength);
			}
		});	
	}
	
	/**
	 * 更新progressbar的進度
	 */
	protected void updateProgressBar() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//updateProgressBar
				mProgressBar.setMax(mTotalFilesLength);
				mProgressBar.setProgress(mCurrentFilesLength);		
			}
		});		
	}
	
	/**
	 * 更新progress顯示的字串
	 */
	protected void updateProgress() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//updateProgress
				try {
					// Whole-number percent: for example, 3 of 8 entries gives 300 / 8 = 37, shown
					// as "37%".
					mTextViewProgress.setText((mCurrentFilesLength*100/mTotalFilesLength) + "%");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 外接USB已經插入PDA，開始複製動作的viewflip動畫
	 * 確認外接的USB裝置是否有map的db檔案
	 * 有的話開始複製，並更新viewflip的正在複製裡面的檔案相關的資料
	 * 沒有的話則顯示沒有找到USB的db資料
	 */
	private void setupViews() {
		final File fileSrc = new File("/storage/udisk1/LocalKingMap");
		//複製後儲存的位置為,LocalKingMap
		final File fileDst = new File(Environment.getExternalStorageDirectory(), "LocalKingMap");
		if (!fileSrc.exists()) {
			DebugHelper.debugLog(TAG, fileSrc.getPath() + " not exist");
			setTitle("複製失敗");
			mViewFlipper.setDisplayedChild(VIEWFLIPPER_CHILD_NOT_FOUND_USB_DB);
		} else {
			// Creates the whole destination path before the copy, so copy() finds the root already
			// there and does not count it.
			if (!fileDst.exists()) 
				fileDst.mkdirs();	
			
			setTitle("複製中...");
			mViewFlipper.setDisplayedChild(VIEWFLIPPER_CHILD_SUCCESS);
			
			// Runs on the calling thread before the worker starts, so the total is fixed before
			// any progress is shown.
			fetchTotalFilesLength(fileSrc);	
			
			new Thread(new Runnable() {
				public void run() {
					copy(fileSrc, fileDst);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setTitle(mCopyFailed ? "複製失敗" : "複製成功");
							setNegativeButton(mActivity.getString(R.string.confirm));
						}
					});
				}
			}).start();		
		}
	}
	
	
	/**
	 * 在指定的USB裝置路徑中讀取map的db總數
	 * @param fileSrc
	 */
	private void fetchTotalFilesLength(File fileSrc) {
		File[] files = fileSrc != null ? fileSrc.listFiles() : null;
		if (files != null) {
			// listFiles returns null for unreadable directories; those are skipped.
			for (File file : files ) {
				if (file != null) {
					// Counts files and folders alike at every depth, but not the source root. For
					// example, a root holding folder a with x.db and y.db, plus z.db, gives 4.
					mTotalFilesLength ++;
					if (file.isDirectory()) {
						fetchTotalFilesLength(file);
					}
				}
			}
		}
	}
	
	/**
	 * 從指定的USB裝置路徑中複製裡面的map的db資料
	 * @param fileSrc
	 * @param fileDst
	 */
	private void copy(File fileSrc, File fileDst) {
		if (mCopyFailed) {
			return;
		}
		if (fileSrc.isDirectory()) {// For Dir
			// A folder is counted only when its destination is new. With an existing destination
			// folder the count can end below the total, so the 4-entry tree above ends at 3/4 when
			// a already exists.
			if (!fileDst.exists()) {
				mCurrentFilesLength ++;
				
				updateTotalFileCount();		
				
				fileDst.mkdir();
				
				updateProgressBar();
				updateProgress();
			}
			String[] fileNames = fileSrc.list();
			// list() returns null when the folder can't be read, and this marks the whole copy as
			// failed.
			if (fileNames == null) {
				mCopyFailed = true;
				return;
			}
			for (String fileName : fileNames) {
				copy(new File(fileSrc, fileName), new File(fileDst, fileName));
			}
		} else { 
			mCurrentFilesLength ++;
			
			updateTotalFileCount();
			updateCurrentFileName(fileSrc.getName());
			// If either stream fails to open, copyFile returns without setting the failure flag,
			// so this entry is still counted and the copy goes on.
			copyFile(fileSrc, fileDst);

			updateProgressBar();
			updateProgress();
		}
	}
	
	/**
	 * 從指定的USB裝置路徑中複製map的db資料
	 * @param fileSrc
	 * @param fileDst
	 */
	private void copyFile(File fileSrc, File fileDst) {
		InputStream is;
		OutputStream os;
		try {
			is = new BufferedInputStream(new FileInputStream(fileSrc));
			os = new BufferedOutputStream(new FileOutputStream(fileDst));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		byte buffer[] = new byte[1024 * 8];
		boolean failed = false;
		try {
			int length;
			// read returns -1 at the end of the file, which ends the loop; each pass moves up to 8
			// KiB.
			while ( (length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			if (os != null) {
				os.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
			mCopyFailed = true;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A partly written file is deleted, so no truncated copy is left behind.
			if (failed) {
				fileDst.delete();
			}
		}
	}
}
