/*
 * Leaves subclasses only queryMatched and queryFinished to write; a failure state is passed on as
 * queryFinished, so both ways a query ends reach the same callback.
 */
package com.syrazo.router.ui.file.files;

/** An OnFileSetUpdated that only needs to hear of the matches and the end. */
public abstract class OnSimpleFileRefreshListener implements FileManager.OnFileSetUpdated {

	@Override
	public void queryStart() {
	}

	@Override
	public void cloundState(CloundState cloundState) {
		queryFinished();
	}

	@Override
	public void uploadCloud(boolean uploadcloud) {
	}
}
