/*
 * Builds tip text. It returns the Conclusion's message, or the network-error tip when the
 * conclusion or its message is null, and formats a last-update time as HH:mm.
 */
package com.mimevio.app.utils;

import com.raldavel.holder.TextHolder;
import com.mimevio.app.R;
import com.mimevio.app.models.Conclusion;

import java.util.Date;

public class TipHelper {

	public static String getConclusionError(Conclusion conclusion) {
		return (conclusion != null && conclusion.getMessage() != null) ? conclusion
				.getMessage() : TextHolder.get(
				R.string.global_network_error_tip).getText();
	}

	/**
	 * Formats the given time as HH:mm.
	 */
	public static String getPtrLastUpdateTip(Date date) {
		return DateHelper.format(date, "HH:mm");
	}

}
