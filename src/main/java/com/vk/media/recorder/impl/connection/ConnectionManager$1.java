/*
 * A background thread that runs the owning manager's selector loop: each pass waits up to 250 ms
 * for ready channels and passes each valid key to the BaseConnection attached to it. It then
 * clears the selected set and runs the manager's pending, update and cleanup steps in that order.
 * The loop ends on interrupt, or on an IOException, which is only logged.
 */
package com.vk.media.recorder.impl.connection;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.nio.channels.SelectionKey;

class ConnectionManager$1 extends Thread {
	final ConnectionManager owner;

	ConnectionManager$1(ConnectionManager manager) {
		owner = manager;
	}

	@Override
	public void run() {
		ConnectionManager.setStartTime(owner, SystemClock.uptimeMillis());

		try {
			while(!isInterrupted()) {
				ConnectionManager.getSelector(owner).select(250L);

				for(SelectionKey key : ConnectionManager.getSelector(owner).selectedKeys()) {
					if(key.isValid()) {
						key.readyOps();
						BaseConnection connection = (BaseConnection)key.attachment();
						// A key with no attachment stops handling of the remaining keys for this
						// pass, but the set is still cleared below.
						if(connection == null) {
							Log.e("ConnectionManager", "connection is null");
							break;
						}

						connection.handleSelectionKey(key);
					}
				}

				// The selector does not remove handled keys itself, so without this the same keys
				// would be handled again on the next pass.
				ConnectionManager.getSelector(owner).selectedKeys().clear();
				ConnectionManager.processPending(owner);
				ConnectionManager.updateConnections(owner);
				ConnectionManager.cleanupConnections(owner);
			}
		} catch(IOException error_value) {
			Log.e("ConnectionManager", Log.getStackTraceString(error_value));
		}
	}
}
