package com.syrazo.router.lantransfer;

import com.syrazo.router.ui.file.files.FileManager;

/**
 * The photo fragment's behaviour with a different inherited file filter.
 */
public class LanTransferAudioFragment extends LanTransferPhotoFragment {
	
	public LanTransferAudioFragment() {}
	
	LanTransferAudioFragment(FileManager.FileFilter fileFilterType) {
		fileterType = fileFilterType;
	}

}
