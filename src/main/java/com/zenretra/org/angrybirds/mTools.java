/*
 * Blocks its caller on a Yes/No dialog while pumping that thread's message queue by hand, so the
 * dialog's clicks still get dispatched; the listener and the loop share state only through the two
 * fields.
 */
package com.zenretra.org.angrybirds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Method;

public class mTools {
	private boolean answered;
	private boolean answer;

	/**
	 * Shows a Yes/No dialog and returns only once it is answered: true for Yes, false for No.
	 * Meanwhile the calling thread's messages are taken from its queue and dispatched here, so the
	 * dialog keeps working.
	 */
	public boolean getYesNoWithExecutionStop(String title, String msg, Context context) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answer = which == DialogInterface.BUTTON_POSITIVE;
				answered = true;
			}
		};
		// Reset first, or a second call on this instance would see the last answer's true and
		// return at once.
		answered = false;
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton("Yes", listener)
				.setNegativeButton("No", listener).show();
		try {
			MessageQueue queue = Looper.myQueue();
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			while (!answered) {
				// next() waits for a due message; answered turns true only inside a dispatched
				// click.
				Message message = (Message) next.invoke(queue);
				message.getTarget().dispatchMessage(message);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return answer;
	}
}
