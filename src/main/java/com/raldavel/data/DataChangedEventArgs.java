/*
 * Carries no data: handlers learn only that something changed.
 */
package com.raldavel.data;

import com.raldavel.event.EventArgs;

public class DataChangedEventArgs extends EventArgs {
}
