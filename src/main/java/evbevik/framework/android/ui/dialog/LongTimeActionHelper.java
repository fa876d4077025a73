/*
 * Runs a caller-supplied action on a new background thread, optionally showing a progress dialog,
 * and reports completion through a Handler. startAction posts a start message, runs doAction off
 * the calling thread, then posts an end message. The handler handles the end message by calling
 * afterAction and dismissing the dialog. When a cancel callback is set, a back press on the dialog
 * marks the run as canceled, so the end message is skipped and doCancel runs instead.
 */
package evbevik.framework.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

/**
 * 长时间操作帮助类
 */
@SuppressLint("HandlerLeak")
public class LongTimeActionHelper {
	public interface IOnCancel {
		void doCancel();
	}

	public static final String TAG = "LongTimeActionHelper";

	/** 通知开始加载资源 */
	public static final int MSG_NOTIFY_STARTED = 0;

	/** 通知加载资源完毕 */
	public static final int MSG_NOTIFY_ENDED = 1;

	/** 通知操作被中止 */
	public static final int MSG_NOTIFY_CANCELED = 2;

	/** 更新对话框的文字 */
	public static final int MSG_SETMESSAGE_TEXT = 3;

	/** 是否显示加载等待对话框 */
	private boolean showDialog = true;

	/** 显示在对话显示中的文字 */
	private String waitingText = "Loading,please wait...";

	/** 所属的activity */
	private Activity activity;

	/**
	 * Set by the dialog's back-key listener and read by the worker thread after doAction returns;
	 * true suppresses the end message.
	 */
	private boolean wasCanceled = false;

	private IOnCancel onCancel;

	public LongTimeActionHelper(Activity activity) {
		super();
		this.activity = activity;
	}

	public IOnCancel getOnCancel() {
		return onCancel;
	}

	public LongTimeActionHelper setOnCancel(IOnCancel onCancel) {
		this.onCancel = onCancel;
		return this;
	}

	public LongTimeActionHelper setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
		return this;
	}

	public LongTimeActionHelper setWaitingText(String waitingText) {
		this.waitingText = waitingText;
		return this;
	}

	/**
	 * Can be called from the worker inside doAction: the text travels as a message and the dialog
	 * changes on the handler's thread.
	 */
	public void updateWaitingText(String text) {
		handler.sendMessage(handler.obtainMessage(MSG_SETMESSAGE_TEXT, text));
	}

	public static ProgressDialogHelper showProgress(Context context, String text) {
		Log.i(TAG, "showProgress");
		ProgressDialogHelper helper = new ProgressDialogHelper(context).setContent(text);
		helper.show();
		return helper;
	}

	public interface ILongTimeAction {
		void doAction();

		void afterAction();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this helper, so
	 * afterAction and doCancel run there; build it on the UI thread.
	 */
	private Handler handler = new Handler() {
		// 进度条对话框对象
		private ProgressDialogHelper waitingDialog;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTIFY_STARTED:
				if (showDialog) {
					// 初始化一个进度条对话框
					ProgressDialogHelper helper = showProgress(activity, waitingText);
					waitingDialog = helper;
					
					if (onCancel != null) {
						// Installed only when a cancel callback exists, so without one the back
						// key keeps the dialog's default handling.
						waitingDialog.dialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
									wasCanceled = true;
									sendEmptyMessage(MSG_NOTIFY_CANCELED);
									return true;
								}
								return false;
							}
						});
					}

				}
				break;
			case MSG_SETMESSAGE_TEXT:
				if (showDialog) {
					waitingDialog.update((String) msg.obj);
				}
				break;

			case MSG_NOTIFY_CANCELED:
				// The worker thread is not stopped; doAction keeps running and only its end
				// message is dropped.
				onCancel.doCancel();
				waitingDialog.dismiss();
				break;

			case MSG_NOTIFY_ENDED:
				ILongTimeAction loader = (ILongTimeAction) msg.obj;
				loader.afterAction();
				if (showDialog) {
					waitingDialog.dismiss();
				}
				break;
			}
		}
	};

	public void startAction(final ILongTimeAction action) {
		// A cancel belongs to the action it stopped, not to the next one.
		wasCanceled = false;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 发送消息通知开始加载资源
				handler.sendEmptyMessage(MSG_NOTIFY_STARTED);

				try {
					// An exception from doAction is printed and swallowed, so afterAction is still
					// posted unless the run was canceled.
					action.doAction();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!wasCanceled) {
					handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_ENDED, action));
				}
			}
		}).start();

	}

}
