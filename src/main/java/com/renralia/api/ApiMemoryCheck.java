/*
 * Checks the free space on the device's data partition before the game moves on.
 * remainingMemoryCheck reads the size, and below 50 MB it asks showDialogConfirm to post a warning
 * dialog through the app's handler. It then spins until the dialog's button or cancel callback
 * sets the shared volatile PUSH_FLAG. Because of that loop, the check must not run on the thread
 * that services mHandler, or the posted dialog never runs and the wait never ends.
 */
package com.renralia.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;

import com.renralia.define.define;

import java.io.File;

/*******************************************************************************************************
【クラス】
空き容量チェック

【処理仕様】
空き容量チェック
********************************************************************************************************/
public class ApiMemoryCheck {
	// プッシュフラグ
	static volatile boolean PUSH_FLAG = false;

	// 50M
	private static final long BORDER_MEMORY_BYTE = 50 * 1024 * 1024;

	// 1K
	private static final long KILO_BYTE = 1024;

	// 1M
	private static final long MEGA_BYTE = KILO_BYTE * KILO_BYTE;

	/**************************************
	 * 【関数名】 内部容量取得
	 **************************************/
	public static long getInternalMemoryAvailableSize() {
		File path = Environment.getDataDirectory();
		// -1 marks that no data directory was found; remainingMemoryCheck then skips both the
		// warning and the mode change.
		long size = -1;
		if (path != null) {
			StatFs statFs = new StatFs(path.getPath());
			// Both factors are cast to long before multiplying so that large partitions do not
			// overflow int; for example, 4096-byte blocks × 1,000,000 free blocks = 4,096,000,000
			// bytes, which is above the int maximum.
			size = (long) statFs.getBlockSize()
					* (long) statFs.getAvailableBlocks();
		}
		return size;
	}

	/**************************************
	 * 【関数名】 残容量チェック
	 **************************************/
	public static void remainingMemoryCheck() {
		// 50Mより少なさそう
		if (-1 != getInternalMemoryAvailableSize()) {
			// The size is read a second time here, and the limit is 50 × 1024 × 1024 = 52,428,800
			// bytes.
			if (getInternalMemoryAvailableSize() < BORDER_MEMORY_BYTE) {
				showDialogConfirm();
				// Busy-waits on the volatile flag; only the dialog's OK and cancel listeners set
				// it.
				while (!PUSH_FLAG) {
					// ダイアログの応答待ち
				}
				// Resetting the flag makes the next low-space check wait again instead of passing
				// straight through.
				PUSH_FLAG = false;
			}
			// Runs whenever the free size could be read, whether or not the dialog was shown.
			ApiPackageMgr.getMainView().setNextGameMode(1);
		}
	}

	/**************************************
	 * 【関数名】 50M空き容量ダイアログ表示
	 **************************************/
	public static void showDialogConfirm() {
		// The dialog is built and shown inside the posted Runnable on the handler's thread, not on
		// the thread that waits.
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						ApiPackageMgr.getAppKoiGame());
				alert.setMessage(define.CONNECT_MEMORY_CHECK);
				alert.setPositiveButton(define.COMMON_YES, // はい
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								PUSH_FLAG = true;
							}
						});
				alert.setCancelable(true); // ダイアログの外側クリックでダイアログを非表示
				// キャンセル時も待ちを解除
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						PUSH_FLAG = true;
					}
				});
				alert.create().show();
			}
		});
	}

} // クラス終り
