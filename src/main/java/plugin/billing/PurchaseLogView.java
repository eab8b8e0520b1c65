package plugin.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

import kairo.android.plugin.util.StringUtil;

/**
 * A dialog that lists a product's purchase log. show() is called from the game's thread and
 * blocks until the user closes the dialog.
 */
public class PurchaseLogView {
	private String productID_;
	private String message_;
	private volatile int button_;

	public PurchaseLogView(String productID) {
		productID_ = productID;
	}

	/**
	 * data holds size entries packed with StringUtil.getString.
	 */
	public void setLog(int size, String data, boolean isPurchased) {
		String[] entries = StringUtil.getStrArray(data);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < size; i++) {
			builder.append(entries[i]).append('\n');
		}
		builder.append(isPurchased ? "Purchased" : "Not purchased");
		message_ = builder.toString();
	}

	/**
	 * Returns DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, a back-key cancel counting as
	 * BUTTON_NEGATIVE.
	 */
	public int show() {
		button_ = 0;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						button_ = which;
					}
				};
				new AlertDialog.Builder(UnityPlayer.currentActivity)
					.setTitle(productID_)
					.setMessage(message_)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							button_ = DialogInterface.BUTTON_NEGATIVE;
						}
					})
					.show();
			}
		});

		// Both buttons are negative numbers, so 0 means the dialog is still open.
		while (button_ == 0) {
			try {
				Thread.sleep(10);
				Thread.yield();
			} catch (Exception e) {
			}
		}
		return button_;
	}
}
